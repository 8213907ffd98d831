package com.beltetec;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.widget.ListView;

import com.beltetec.main.MainActivity;

/**
 * The start (README): the server stand-in is up (AppTestRunner), Robolectric has created the Application
 * AppContext, then the launcher MainActivity starts as Android starts it; this prints what its first screen shows.
 */
public class Start extends AppTest {

	@Test
	public void start() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor("the news tab's rows", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) main.findViewById(R.id.recommend_list);
				return list != null && list.getCount() > 1;
			}
		});
		System.out.println("=== " + main.getClass().getSimpleName() + " ===\n" + texts(main.getWindow().getDecorView()));
	}
}
