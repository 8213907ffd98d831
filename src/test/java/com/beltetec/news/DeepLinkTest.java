package com.beltetec.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.beltetec.AppTest;
import com.beltetec.R;
import com.beltetec.command.ServerUrl;
import com.beltetec.conversation.MyTopicDetailActivity;
import com.beltetec.conversation.TopicTextActivity;
import com.beltetec.newhouse.HouseDetailActivity;
import com.beltetec.util.DES3Utils;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;

/**
 * Job 51 of jobs.md: shared links opened into the app, each as Android hands a link to a screen: a VIEW Intent whose
 * data is the link. The news and topic-post links carry their id DES3-encoded, the circle and house links plain.
 */
public class DeepLinkTest extends AppTest {

	private static <T extends Activity> T open(Class<T> screen, String link) {
		return start(screen, new Intent(Intent.ACTION_VIEW, Uri.parse(ServerUrl.SERVER + link)).setClass(context(), screen));
	}

	@Test
	public void job51_openSharedLinks() throws Exception {
		// the screens then work with the link's id: the news is collected, the post liked, the house's comments open
		loginAs("5", "13500000002");
		final RecommandDetailActivity news = open(RecommandDetailActivity.class, "news_shar.html?ID=" + Uri.encode(DES3Utils.encode("101")));
		waitFor("news 101", () -> text(news, R.id.detail_title).equals("成都楼市十一月成交量环比上涨12%"));
		click(news, R.id.detail_comment_collect);
		waitToast("收藏成功");

		final TopicTextActivity post = open(TopicTextActivity.class,
				"topic_base_shar.html?ID=" + Uri.encode(DES3Utils.encode("400")) + "&cateID=11");
		waitFor("post 400", () -> texts(post.findViewById(R.id.content_view)).contains("天府新区新房实拍"));
		click(post, R.id.text_zam);
		waitToast("点赞成功");

		final MyTopicDetailActivity circle = open(MyTopicDetailActivity.class, "topic_cate_shar.html?ID=11");
		waitFor("circle 11", () -> text(circle, R.id.title).equals("成都买房"));

		final HouseDetailActivity house = open(HouseDetailActivity.class, "house_shar.html?ID=601");
		waitFor("house 601", () -> text(house, R.id.house_detail_title).equals("天府新城"));
		int comments = server(ServerUrl.HOUSE_REPLY_LIST, "houseId=601&state=0").getJSONObject("houseCount").getInt("totalNum");
		click(house, R.id.house_detail_comments);
		final ListView list = (ListView) next(house).findViewById(R.id.house_detai_comments_list);
		waitFor("its comments", () -> list.getAdapter().getCount() - 1 == comments);
	}

	/** Screens opened from their links and shared again: each shared link names what it shows, as the links read. */
	@Test
	public void sharedLinksNameTheirIds() throws Exception {
		final TopicTextActivity post = open(TopicTextActivity.class,
				"topic_base_shar.html?ID=" + Uri.encode(DES3Utils.encode("400")) + "&cateID=11");
		waitFor("post 400", () -> texts(post.findViewById(R.id.content_view)).contains("天府新区新房实拍"));
		Uri link = shared(post, post.findViewById(R.id.text_comment_share));
		assertEquals("400", link.getQueryParameter("ID"));
		assertEquals("11", link.getQueryParameter("cateID"));

		final MyTopicDetailActivity circle = open(MyTopicDetailActivity.class, "topic_cate_shar.html?ID=11");
		waitFor("circle 11", () -> text(circle, R.id.title).equals("成都买房"));
		assertEquals("11", shared(circle, circle.findViewById(R.id.bottom_view).findViewById(R.id.list_topic_share)).getQueryParameter("ID"));

		final HouseDetailActivity house = open(HouseDetailActivity.class, "house_shar.html?ID=601");
		waitFor("house 601", () -> text(house, R.id.house_detail_title).equals("天府新城"));
		assertEquals("601", shared(house, house.findViewById(R.id.house_detail_share)).getQueryParameter("ID"));

		final RecommandDetailActivity news = open(RecommandDetailActivity.class, "news_shar.html?ID=" + Uri.encode(DES3Utils.encode("101")));
		waitFor("news 101", () -> text(news, R.id.detail_title).equals("成都楼市十一月成交量环比上涨12%"));
		assertNotNull(shared(news, news.findViewById(R.id.detail_comment_share)).getQueryParameter("ID"));
	}

	/** Taps the screen's share button and Weibo; returns the link of the text shared. */
	private static Uri shared(Activity screen, View share) {
		share.performClick();
		popup().getContentView().findViewById(R.id.share_weibo).performClick();
		SharePop pop = ReflectionHelpers.getField(screen, "pop");
		SendMultiMessageToWeiboRequest shared = ReflectionHelpers.getField(pop.mWeiboShareAPI, "request");
		String text = shared.multiMessage.textObject.text;
		return Uri.parse(text.substring(text.lastIndexOf(' ') + 1));
	}
}
