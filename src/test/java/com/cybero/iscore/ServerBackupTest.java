/*
 * Exports the database to the server from Options and then imports it back. The export's result
 * message reports the local database file size, and the server must hold a backup file of exactly
 * that size next to a text file with a screen line. A second game is then created so the import
 * can be seen replacing the database with the one-game backup, with the previous database file
 * kept beside it under a ".1" suffix.
 */
package com.cybero.iscore;

import com.cybero.iscore.util.Utility;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Options Export backs the database up on the server; Import brings it back. (The app then
 * ends itself from the result alert's OK, so the test stops at the alert.)
 */
public class ServerBackupTest extends ServerTestCase {

	@Test
	public void exportsDatabaseAndImportsItBack() throws Exception {
		Baseball splash = startApp();
		createGame(splash, "Otters", "Herons");
		ProgramOptions options = clickToStart(splash, R.id.btnOptions);

		click(options.findViewById(R.id.exportButton));
		yes(options.getString(R.string.export_str));
		waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(options.getString(R.string.export_result_alert)));
		// The size is read after the export so it matches the file the message describes.
		long size = new File(new Database().getDatabaseFilename()).length();
		assertEquals("SUCCESS: database backed up (" + size + " bytes)", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Backups are filed under the device id, and this first export is numbered 0.
		Path backup = SERVER_DATA.resolve("backups").resolve(Utility.getDeviceId()).resolve("backup-0.sqlite");
		assertEquals(size, Files.size(backup));
		assertTrue(read(backup.getParent().resolve("backup-0.txt")).contains("\nscreen: "));

		createGame(splash, "Pumas", "Lynx");
		// Two games before the import and one after show that the backup replaced the database
		// instead of merging into it.
		assertEquals(2, new Database().getRecords("SELECT guid FROM game", new String[0]).size());
		click(options.findViewById(R.id.importButton));
		yes(options.getString(R.string.import_str));
		waitUntil(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString().equals(options.getString(R.string.import_result_alert)));
		assertEquals(options.getString(R.string.import_success), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals(1, new Database().getRecords("SELECT guid FROM game", new String[0]).size());
		// The database that was in use before the import is kept with ".1" appended to its file
		// name.
		assertTrue(new File(new Database().getDatabaseFilename() + ".1").exists());
	}
}
