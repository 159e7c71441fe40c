/*
 * Reuses MyQuestionsActivity's screen for collected items, setting the endpoint, empty-state image
 * and title in the constructor, which runs before the superclass's onCreate.
 */
package com.obrovel.mzwd;

/**
 * 我的收藏
 */
public class MyCollectActivity extends MyQuestionsActivity {
	public MyCollectActivity() {
		url = "http://qa.service.example/mobile/mycollects?page=";
		emptyImage = R.drawable.no_activity_my_collect;
		title = R.string.title_activity_my_collect;
	}

}
