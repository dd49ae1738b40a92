/*
 * Stores one Database object in the file "database" under the app's files directory using Java
 * object streams. serialize overwrites the file with the full object, and deserialize reads it
 * back.
 */
package com.example.hisense_ac_client_v2.db;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DbSerialize {
	private File file;

	public DbSerialize(Context context) {
		try {
			file = new File(context.getFilesDir(), "database");// 数据将存入data/data/包名/files
			// Creates an empty file only when none exists; reading that empty file fails and
			// deserialize returns null.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void serialize(Database database) {
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			// The whole object graph is written each time, replacing the previous contents.
			out.writeObject(database);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public Database deserialize() {
		Database database = null;
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(
					file));
			database = (Database) in.readObject();
			in.close();
		} catch (Exception e) {

		}
		return database;
	}
}
