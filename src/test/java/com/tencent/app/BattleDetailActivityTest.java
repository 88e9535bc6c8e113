/*
 * Drives the battle feature end to end against the local web API server started by
 * TestServers.startWeb. A BattlesAdapter query fills one list row, and a click on that row starts
 * BattleDetailActivity, whose win and lose layouts are then checked for player names and hero
 * icons. The second test calls handleResult directly with malformed or failed replies. It checks
 * that the adapter stays empty and that the activity toasts the matching error. Work that network
 * threads post to the main looper is waited on through TestServers.await.
 */
package com.tencent.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.app.utils.NetUtils;
import com.tencent.app.views.TeamItemV;
import com.tencent.cache.HeroManager;
import com.tencent.constant.Constants;
import com.tencent.hero.views.adapter.BattlesAdapter;
import com.tencent.model.Battle;
import com.tencent.network.NetTask;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The battle list, a row's detail with winners and losers, and their hero icons. */
@RunWith(RobolectricTestRunner.class)
public class BattleDetailActivityTest {

	@Test
	public void battleListOpensDetail() throws Exception {
		TestServers.startWeb();
		// Nulls HeroManager's private icon cache by reflection so the shared singleton starts
		// empty. The image for id 0, taken next, then serves as the placeholder that later checks
		// wait to see replaced.
		Field cache = HeroManager.class.getDeclaredField("mHeroImgCache");
		cache.setAccessible(true);
		cache.set(HeroManager.getInstance(), null);
		Activity host = Robolectric.setupActivity(Activity.class);
		Bitmap placeholder = HeroManager.getInstance().getHeroImage(host, 0);

		BattlesAdapter adapter = new BattlesAdapter(host);
		boolean[] changed = { false };
		// The flag turns true only when a change leaves exactly one row, so the await below ends
		// only after the query's reply has been added.
		adapter.registerDataSetObserver(new DataSetObserver() {
			public void onChanged() {
				changed[0] = adapter.getCount() == 1;
			}
		});
		// The adapter is the last argument, the receiver whose data set changes once the reply is
		// handled.
		NetTask task = NetUtils.getInstance().obtainTask("http://apps.game.qq.com/lol/api/battle.php",
				Constants.HTTP_PORT, Constants.TASK_TYPE_QUERY_BATTLE_ITEM, 1, 0, adapter);
		task.addParam("p0", "lastgame");
		task.addParam("p2", "1");
		task.addParam("p3", "青锋");
		NetUtils.getInstance().addTask(task);
		TestServers.await(() -> changed[0]);
		ListView list = new ListView(host);
		// The header view shifts list positions by one, so the click below passes position 1 for
		// adapter row 0.
		list.addHeaderView(new View(host));
		list.setAdapter(adapter);
		// The adapter is also the click listener; the intent it starts is read back from the
		// host's shadow.
		list.setOnItemClickListener(adapter);
		View row = adapter.getView(0, null, list);
		// Ids and expected texts pair by index, so index 1 checks battle_result against "Win".
		int[] ids = { R.id.start_time, R.id.battle_result, R.id.battle_time, R.id.battle_info };
		String[] texts = { "2014-05-10", "Win", "30:25", "5/4/9" };
		for (int i = 0; i < 4; i++) {
			assertEquals(texts[i], ((TextView) row.findViewById(ids[i])).getText().toString());
		}
		list.performItemClick(row, 1, 0);

		Intent detail = shadowOf(host).getNextStartedActivity();
		Activity a = Robolectric.buildActivity(BattleDetailActivity.class, detail).setup().get();
		LinearLayout win = (LinearLayout) a.findViewById(R.id.win_team_layout);
		LinearLayout lose = (LinearLayout) a.findViewById(R.id.defeat_team_layout);
		// Each team layout fills to three TeamItemV children once the detail reply is handled.
		TestServers.await(() -> win.getChildCount() == 3 && lose.getChildCount() == 3);
		String[] names = { "测试用户", "青锋", "紫电", "长风", "白羽", "流云" };
		for (int i = 0; i < 6; i++) {
			// Indexes 0 to 2 come from the win layout and 3 to 5 from the lose layout, each at
			// child i % 3. For example, i = 4 is child 1 of lose, expected to be names[4] with
			// icon id 5.
			TeamItemV item = (TeamItemV) (i < 3 ? win : lose).getChildAt(i % 3);
			assertEquals(names[i], item.nameV.getText().toString());
			// Icons arrive asynchronously, so each check waits until its bitmap is no longer the
			// placeholder before it compares the id.
			TestServers.await(() -> ((BitmapDrawable) item.iconV.getDrawable()).getBitmap() != placeholder);
			assertEquals(i + 1, item.iconID);
		}
	}

	/** Replies without JSON or with a non-zero status add no battle; a failed or non-JSON detail reply says so. */
	@Test
	public void badRepliesAndFailedDetail() throws Exception {
		TestServers.startWeb();
		BattlesAdapter adapter = new BattlesAdapter(RuntimeEnvironment.getApplication());
		// The first reply has the prefix but no JSON, and the second carries a URL-encoded status
		// of -1; neither may add a battle.
		adapter.handleResult("var battleJs=".getBytes(), Constants.TASK_TYPE_QUERY_BATTLE_ITEM, 0);
		adapter.handleResult("var battleJs={%22status%22:%22-1%22}".getBytes(), Constants.TASK_TYPE_QUERY_BATTLE_ITEM, 0);
		assertEquals(0, adapter.getCount());
		// Only area, battle id and start time are set before the battle is passed as the intent
		// extra.
		Battle battle = new Battle();
		battle.mArea = "1";
		battle.mBattleID = "9999";
		battle.mStartTime = "2014-05-10";
		BattleDetailActivity a = Robolectric.buildActivity(BattleDetailActivity.class,
				new Intent().putExtra("battle", battle)).setup().get();
		// A null body with code 404 must toast net_exception.
		a.handleResult(null, Constants.TASK_TYPE_QUERY_BATTLE_ITEM, 404);
		// Idling the main looper lets a toast posted from handleResult appear before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.net_exception), ShadowToast.getTextOfLatestToast());
		// An HTML body with code 0 does not parse and toasts data_exception instead.
		a.handleResult("<html>busy</html>".getBytes(), Constants.TASK_TYPE_QUERY_BATTLE_ITEM, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getString(R.string.data_exception), ShadowToast.getTextOfLatestToast());
	}
}
