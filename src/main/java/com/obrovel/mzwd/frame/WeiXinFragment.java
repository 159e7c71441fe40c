package com.obrovel.mzwd.frame;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.obrovel.mzwd.Login;
import com.obrovel.mzwd.R;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.ShareUtil;
import com.obrovel.mzwd.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 邀请微信好友:通过微信把下载链接发给好友,邀请成功后由WXEntryActivity领取金币
 */
public class WeiXinFragment extends Fragment {

	public WeiXinFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.weixinfriends, null);

		//邀请微信好友
		view.findViewById(R.id.weixin_invite).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!MZApplictation.netWork) {
					Toast.makeText(getActivity(), "网络不给力！", Toast.LENGTH_SHORT).show();
					return;
				}
				MobclickAgent.onEvent(getActivity(), "invite_weixin_friends_count");
				Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.yaoqing_pic);
				// 与QQ邀请相同:从砸金蛋活动进入时(action为1)带上暗号
				String title;
				String content;
				if (FriendListChildFragment.action == 1) {
					title = "下载《美妆问答》";
					content = "帮好友砸金蛋”活动页输暗号:" + Login.user.getUid() + ",赢大奖。";
				} else {
					title = "美妆问答";
					content = "我在玩美妆问答，所有的护肤和妆容问题，5分钟内必能获得专业的解答哦。赶紧下一个一起玩>>>";
				}
				// 分享成功后WXEntryActivity按此类型请求邀请奖励
				WXEntryActivity.type = WXEntryActivity.YAOQING;
				ShareUtil.shareOnWeiXin(getActivity(), "http://beauty.example/app.html", bitmap, title, content,
						WXEntryActivity.YAOQING);
			}
		});
		return view;
	}
}
