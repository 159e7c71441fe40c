/*
 * Main screen after login, with a left sliding menu over a content area that shows either the
 * five-tab index view or one tagged Fragment in R.id.content. onCreate builds the menu, passes the
 * five ContentFragment tabs to MenuFragment, starts the polling service and listens for
 * "notice_change" to refresh the unread count. switchView is the single path for page changes. It
 * unwinds the back stack, hides the current page, shows or creates the target, records the tag in
 * currentFragment and sets where swiping may open the menu. Calls made while paused are stored in
 * pendingView and replayed in onResume, and onActivityResult routes Weibo authorisation and
 * refreshes pages by request code.
 */
package com.obrovel.mzwd;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.hers.android.constant.utils.UnitUtil;

import com.obrovel.mzwd.frame.CategoryFragment;
import com.obrovel.mzwd.frame.ContentFragment;
import com.obrovel.mzwd.frame.FriendFragment;
import com.obrovel.mzwd.frame.FriendFragment1;
import com.obrovel.mzwd.frame.FriendListChildFragment;
import com.obrovel.mzwd.frame.HomeFragment;
import com.obrovel.mzwd.frame.MenuFragment;
import com.obrovel.mzwd.frame.MessageFragment;
import com.obrovel.mzwd.frame.RichListFragment;
import com.obrovel.mzwd.frame.SettingFragment;
import com.obrovel.mzwd.frame.StoreFragment;
import com.obrovel.mzwd.frame.TRYFragment;
import com.obrovel.mzwd.util.MZApplictation;
import com.obrovel.mzwd.util.PollingService;
import com.obrovel.mzwd.util.PollingUtils;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.slidingmenu.lib.SlidingMenu;
import com.umeng.fb.FeedbackAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 登录后的主界面:左侧滑出菜单(frame_menu),右侧为内容(frame_content)。
 * 首页(tag "Index")是五个标签页,由MenuFragment驱动;其余页面按tag作为Fragment显示在R.id.content中。
 */
public class MainActivity extends FragmentActivity {

	/**
	 * This static field holds the latest instance and is set in onCreate.
	 */
	public static Activity activity;
	/**
	 * 当前显示页面的tag:"Index"为首页,其余为R.id.content中Fragment的tag。返回栈的每一项以它入栈前的值命名。
	 */
	public static String currentFragment = "";
	/**
	 * 菜单中的头像,HomeFragment修改头像后同步到这里
	 */
	public static ImageView user_pic;

	private SlidingMenu menu;
	/**
	 * 首页五个标签页,顺序即MenuFragment的页序:问答、秀、私房话、热门、抢答
	 */
	private List<ContentFragment> mFragmentList;
	private View indexView;
	private TextView user_name;
	private TextView message_count_show;
	private BroadcastReceiver noticeReceiver;
	/**
	 * This is true between onResume and onPause, and showView uses it to decide between switching
	 * now and deferring.
	 */
	private boolean resumed;
	/**
	 * 不在前台时(例如从MessageActivity调用goToFriend)要切换的页面,回到前台时再切换
	 */
	private String pendingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 页面全部在这里重新建立,不恢复旧的Fragment:它们和MenuFragment都持有旧界面的静态引用
		super.onCreate(null);
		activity = this;
		setContentView(R.layout.frame_content);
		indexView = findViewById(R.id.index_view);

		// 左侧菜单
		View menuView = getLayoutInflater().inflate(R.layout.frame_menu, null);
		menu = new SlidingMenu(this);
		menu.setMode(SlidingMenu.LEFT);
		// 首页从第1页(秀)开始,该页不响应滑动打开菜单
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		// When open, the menu leaves 80 dp of the content visible.
		menu.setBehindOffset(UnitUtil.dpToPx(this, 80));
		menu.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
		menu.setMenu(menuView);
		initMenu(menuView);

		mFragmentList = new ArrayList<ContentFragment>(5);
		mFragmentList.add(new ContentFragment("问答"));
		mFragmentList.add(new ContentFragment("秀"));
		mFragmentList.add(new ContentFragment("私房话"));
		mFragmentList.add(new ContentFragment("热门"));
		mFragmentList.add(new ContentFragment("抢答"));

		// MenuFragment创建时toggle一次菜单,所以菜单先打开,toggle后滑回首页
		menu.showMenu();
		MenuFragment menuFragment = new MenuFragment();
		menuFragment.setmFragmentList(mFragmentList);
		// MenuFragment is added without a container, under the tag "Menu".
		getSupportFragmentManager().beginTransaction().add(menuFragment, "Menu").commit();
		// The starting tag and page index match the NONE touch mode set above, which only page 0
		// would change.
		currentFragment = "Index";
		MenuFragment.pageIndex = 1;

		// 轮询新提问和新消息
		PollingUtils.startPollingService(this, PollingUtils.timePeriod, PollingService.class, PollingService.ACTION);

		// 菜单中"消息"的未读数
		noticeReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showMessageCount();
			}
		};
		// The receiver is unregistered in onDestroy.
		registerReceiver(noticeReceiver, new IntentFilter("notice_change"));
	}

	private void initMenu(View menuView) {
		user_pic = (ImageView) menuView.findViewById(R.id.user_pic);
		user_name = (TextView) menuView.findViewById(R.id.user_name);
		message_count_show = (TextView) menuView.findViewById(R.id.message_count_show);
		if (Login.user != null) {
			user_name.setText(Login.user.getUsername());
			MZApplictation.imageLoader.displayImage(Login.user.getAvatar(), user_pic, MZApplictation.userIconOption);
		}
		MenuOnClickListener onClickListener = new MenuOnClickListener();
		// Every id listed here must exist in frame_menu, or findViewById returns null and the
		// listener call throws.
		int[] ids = { R.id.user_home, R.id.setting_but, R.id.go_home_but, R.id.index_slid, R.id.message_sild,
				R.id.cfb_sild, R.id.try_sild, R.id.store_sild, R.id.youmeng_fankui, R.id.gooo_apps, R.id.za_dan };
		for (int id : ids) {
			menuView.findViewById(id).setOnClickListener(onClickListener);
		}
	}

	private class MenuOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.user_home:
			case R.id.go_home_but:
				switchView("Home", true);
				break;
			case R.id.setting_but:
				switchView("Setting", true);
				break;
			case R.id.index_slid:
				switchView("Index", true);
				break;
			case R.id.message_sild:
				switchView("Message", true);
				break;
			case R.id.cfb_sild:
				switchView("RichList", true);
				break;
			case R.id.try_sild:
				switchView("TRY", true);
				break;
			case R.id.store_sild:
				switchView("Store", true);
				break;
			case R.id.za_dan:
				switchView("Friend", true);
				break;
			case R.id.youmeng_fankui:
				// 用户反馈
				FeedbackAgent agent = new FeedbackAgent(MainActivity.this);
				agent.startFeedbackActivity();
				break;
			case R.id.gooo_apps:
				// 去应用市场评分
				try {
					// Opens this package in a store app through a market URI; without one, the
					// ActivityNotFoundException becomes a toast.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
				} catch (ActivityNotFoundException e) {
					Toast.makeText(MainActivity.this, "没有找到应用市场~", Toast.LENGTH_SHORT).show();
				}
				break;
			}
		}
	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	/**
	 * 显示tag对应的页面,toggle为true时随后切换菜单(从菜单点击时即收起菜单)
	 */
	public void switchView(String tag, boolean toggle) {
		FragmentManager fm = getSupportFragmentManager();
		// 先退回返回栈最底下的页面,再从那里切换
		if (fm.getBackStackEntryCount() > 0) {
			// The bottom entry is named after the page shown before anything was pushed, so that
			// tag becomes current before the whole stack is popped.
			currentFragment = fm.getBackStackEntryAt(0).getName();
			fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		// When the target is already shown, no transaction is made and only the touch mode and
		// menu toggle apply.
		if (!tag.equals(currentFragment)) {
			FragmentTransaction transaction = fm.beginTransaction();
			// The current page is looked up by tag; "Index" is shown through indexView and is not
			// added as a Fragment by this class.
			Fragment current = fm.findFragmentByTag(currentFragment);
			if (current != null) {
				transaction.hide(current);
			}
			if ("Index".equals(tag)) {
				indexView.setVisibility(View.VISIBLE);
			} else {
				Fragment fragment = fm.findFragmentByTag(tag);
				if (fragment == null) {
					// A page is created on first visit and later only shown or hidden, so it keeps
					// its state between visits.
					transaction.add(R.id.content, newFragment(tag), tag);
				} else {
					transaction.show(fragment);
				}
				indexView.setVisibility(View.GONE);
			}
			// commit runs asynchronously, but currentFragment is updated at once so later calls
			// see the new tag.
			transaction.commit();
			currentFragment = tag;
		}
		// 首页只有第0页可以滑出菜单,其他页面都可以
		if ("Index".equals(tag) && MenuFragment.pageIndex != 0) {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
		} else {
			menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
		}
		if (toggle) {
			menu.toggle();
		}
	}

	private Fragment newFragment(String tag) {
		if ("Message".equals(tag)) {
			return new MessageFragment();
		} else if ("RichList".equals(tag)) {
			return new RichListFragment();
		} else if ("TRY".equals(tag)) {
			return new TRYFragment();
		} else if ("Store".equals(tag)) {
			return new StoreFragment();
		} else if ("Friend".equals(tag)) {
			return new FriendFragment();
		} else if ("Friend1".equals(tag)) {
			return new FriendFragment1();
		} else if ("Setting".equals(tag)) {
			return new SettingFragment();
		} else if ("Home".equals(tag)) {
			return new HomeFragment();
		} else if ("Category".equals(tag)) {
			return new CategoryFragment();
		}
		// Every tag other than "Index" that reaches switchView must be listed here, or the switch
		// throws.
		throw new IllegalArgumentException("unknown view: " + tag);
	}

	/**
	 * 邀请好友砸金蛋
	 */
	public void goToFriend() {
		showView("Friend");
	}

	/**
	 * 免费试用
	 */
	public void goToTRY() {
		showView("TRY");
	}

	private void showView(String tag) {
		// A switch is only committed while the screen is resumed; otherwise the tag is saved, and
		// only the latest request survives until onResume.
		if (resumed) {
			switchView(tag, false);
		} else {
			pendingView = tag;
		}
	}

	private void showMessageCount() {
		if (PollingService.newmessages > 0) {
			// The count is capped for display, so 150 shows "99+" and 7 shows "7"; zero or less
			// hides the badge.
			message_count_show.setText(PollingService.newmessages > 99 ? "99+" : PollingService.newmessages + "");
			message_count_show.setVisibility(View.VISIBLE);
		} else {
			message_count_show.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		// 昵称可能在编辑资料后改变
		if (Login.user != null) {
			// The menu name is refreshed from Login.user on every resume.
			user_name.setText(Login.user.getUsername());
		}
		showMessageCount();
		if (pendingView != null) {
			String tag = pendingView;
			// pendingView is cleared before switching, so the deferred switch runs only once.
			pendingView = null;
			switchView(tag, false);
		}
	}

	@Override
	protected void onPause() {
		// The flag is cleared before the superclass pause, so a goToFriend or goToTRY arriving
		// from now on is deferred.
		resumed = false;
		super.onPause();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 先交给发起请求的Fragment(如HomeFragment)
		super.onActivityResult(requestCode, resultCode, data);

		// 新浪微博绑定的授权回调,绑定由当前显示的设置页或好友页发起
		SsoHandler ssoHandler = null;
		// Only the settings page and the Friend1 page have a Weibo SsoHandler to receive the
		// result; any other page skips this step.
		if ("Setting".equals(currentFragment)) {
			ssoHandler = SettingFragment.mSsoHandler;
		} else if ("Friend1".equals(currentFragment)) {
			ssoHandler = FriendListChildFragment.mSsoHandler;
		}
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}

		// Only request codes 5, 1 and 7 with result 1 trigger a refresh; everything else is
		// ignored here.
		switch (requestCode) {
		case 5:
			// 发布成功(QuestioningActivity)或问题已删除(QuestionDetailActivity)都返回1,刷新当前标签页
			if (resultCode == 1) {
				// MenuFragment.pageIndex is the tab now shown, 0..4 into mFragmentList, so only
				// that tab reloads.
				mFragmentList.get(MenuFragment.pageIndex).Meunrefresh();
			}
			break;
		case 1:
			// 试用详情中申请成功
			if (resultCode == 1) {
				TRYFragment tryFragment = (TRYFragment) getSupportFragmentManager().findFragmentByTag("TRY");
				if (tryFragment != null) {
					tryFragment.refresh();
				}
			}
			break;
		case 7:
			// 商城兑换实物后刷新金币和库存
			if (resultCode == 1) {
				StoreFragment storeFragment = (StoreFragment) getSupportFragmentManager().findFragmentByTag("Store");
				if (storeFragment != null) {
					storeFragment.refresh();
				}
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back first closes the menu, then the store's big image, then pops the back stack,
			// then returns to the index, and only then falls through to the default behaviour.
			if (menu.isMenuShowing()) {
				menu.showContent();
				return true;
			}
			FragmentManager fm = getSupportFragmentManager();
			if ("Store".equals(currentFragment)) {
				StoreFragment storeFragment = (StoreFragment) fm.findFragmentByTag("Store");
				if (storeFragment != null && storeFragment.isBigImageVisible()) {
					storeFragment.hideBigImageView();
					return true;
				}
			}
			if (fm.getBackStackEntryCount() > 0) {
				// The top entry is named after the page shown before it was pushed, so that tag
				// becomes current before the pop.
				currentFragment = fm.getBackStackEntryAt(fm.getBackStackEntryCount() - 1).getName();
				fm.popBackStack();
				return true;
			}
			if (!"Index".equals(currentFragment)) {
				switchView("Index", false);
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// The unread-count receiver registered in onCreate is removed here.
		unregisterReceiver(noticeReceiver);
		// MenuFragment在本页上注册的未读数广播
		if (MenuFragment.mBroadReceiver != null) {
			try {
				// The catch covers a receiver that is no longer registered on this activity.
				unregisterReceiver(MenuFragment.mBroadReceiver);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			// The static is set to null so a later instance does not try to unregister the same
			// receiver again.
			MenuFragment.mBroadReceiver = null;
		}
		super.onDestroy();
	}
}
