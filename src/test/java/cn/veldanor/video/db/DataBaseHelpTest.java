/*
 * Checks that DataBaseHelp creates a table for each of ten entity classes by counting rows through
 * each class's DAO. On a fresh database every count is 0, and a missing table would make countOf
 * throw.
 */
package cn.veldanor.video.db;

import static org.junit.Assert.assertEquals;

import cn.veldanor.video.download.VideoDInfo;
import cn.veldanor.video.search.bean.ErrorException;
import cn.veldanor.video.search.bean.Favorite;
import cn.veldanor.video.search.bean.Follower;
import cn.veldanor.video.search.bean.History;
import cn.veldanor.video.search.bean.PlayList;
import cn.veldanor.video.search.bean.PlayListFavorites;
import cn.veldanor.video.search.bean.Search;
import cn.veldanor.video.search.bean.User;
import cn.veldanor.video.search.bean.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBaseHelpTest {

	@Test
	public void createsEveryTable() throws Exception {
		DataBaseHelp helper = new DataBaseHelp(RuntimeEnvironment.getApplication());
		Class<?>[] entities = { User.class, PlayList.class, PlayListFavorites.class, ErrorException.class, History.class,
				Video.class, Favorite.class, VideoDInfo.class, Search.class, Follower.class };
		for (Class<?> entity : entities) {
			// a missing table makes the query fail
			assertEquals(0, helper.getDao(entity).countOf());
		}
		// Closing the helper releases the database that the DAOs opened.
		helper.close();
	}
}
