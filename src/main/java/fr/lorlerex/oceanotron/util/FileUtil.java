package fr.lorlerex.oceanotron.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * File operations of the front desk caches; each tells whether it succeeded.
 */
public class FileUtil {

	/**
	 * Writes the stream into the file name of the directory dir, creating the directory.
	 */
	public static boolean writeFile(InputStream stream, String dir, String name) {
		try {
			File directory = new File(dir);
			// The result of mkdirs is not used: an existing directory makes it return false, and a
			// directory that could not be made makes the copy throw.
			directory.mkdirs();
			Files.copy(stream, new File(directory, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Deletes a file, or a directory with its content; true when nothing is left at path.
	 */
	public static boolean deleteFileIfExists(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, so only directories recurse.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFileIfExists(child.getPath());
			}
		}
		// A path that never existed gives true; a child left behind keeps the directory non-empty,
		// so its delete fails and false is returned.
		return file.delete() || !file.exists();
	}

	public static boolean renameFile(String from, String to) {
		// renameTo reports failure as false and throws no IOException.
		return new File(from).renameTo(new File(to));
	}
}
