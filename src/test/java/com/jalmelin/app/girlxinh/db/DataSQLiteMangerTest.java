/*
 * Checks the favourites table through the static DBTableFavorite calls, which the tests make while
 * the manager is open; it is opened before each test and closed after it. The tests cover adding,
 * lookup, listing order, deletion, reset, the removal of wrong entries and the placeholder helper.
 */
package com.jalmelin.app.girlxinh.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.jalmelin.app.girlxinh.db.DataSQLiteManger.DBTableFavorite;

import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataSQLiteMangerTest {
	private final DataSQLiteManger db = new DataSQLiteManger(RuntimeEnvironment.getApplication());

	@Before
	public void open() {
		db.open();
	}

	@After
	public void close() {
		db.close();
	}

	@Test
	public void storesListsAndDeletesFavourites() {
		assertTrue(DBTableFavorite.addFavorite("b") > 0);
		DBTableFavorite.addFavorite("c");
		DBTableFavorite.addFavorite("a");
		// Closing and opening again shows the rows are kept in the database, not only in memory.
		db.close();
		db.open();
		assertTrue(DBTableFavorite.isFavorite("a"));
		assertFalse(DBTableFavorite.isFavorite("d"));
		// Listed in url order, not in insertion order b, c, a.
		assertEquals(Arrays.asList("a", "b", "c"), DBTableFavorite.getAllImages());
		Cursor all = DBTableFavorite.getAllimg();
		assertEquals(3, all.getCount());
		all.moveToLast();
		// The cursor has the url in column 1 and also ends with "c".
		assertEquals("c", all.getString(1));
		all.close();

		assertTrue(DBTableFavorite.deleteFavorite("b"));
		// Deleting a url that is already gone returns false.
		assertFalse(DBTableFavorite.deleteFavorite("b"));
		DBTableFavorite.deleteAllImage();
		// An empty table lists as null, not as an empty list.
		assertNull(DBTableFavorite.getAllImages());
		DBTableFavorite.addFavorite("a");
		db.reset();
		db.open();
		// After reset and a new open, the earlier rows are gone.
		assertFalse(DBTableFavorite.isFavorite("a"));
	}

	@Test
	public void rules() {
		assertNull(DBTableFavorite.getAllImages());
		DBTableFavorite.addFavorite("");
		DBTableFavorite.addFavorite(null);
		// Removes the empty url but keeps the null one, and answers false when nothing is left to
		// remove.
		assertTrue(DBTableFavorite.deleteAllWrongImage());
		assertFalse(DBTableFavorite.deleteAllWrongImage());
		assertEquals(Collections.singletonList(null), DBTableFavorite.getAllImages());

		// One question mark per value, joined by commas; zero values throws.
		assertEquals("?,?,?", DataSQLiteManger.makePlaceholders(3));
		assertEquals("?", DataSQLiteManger.makePlaceholders(1));
		assertThrows(RuntimeException.class, () -> DataSQLiteManger.makePlaceholders(0));
	}
}
