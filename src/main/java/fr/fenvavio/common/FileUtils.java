package fr.fenvavio.common;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

/**
 * File helpers of the player and the console tools.
 */
public final class FileUtils {

	private FileUtils() {
	}

	/**
	 * @return true when the working directory can be read, written and entered
	 */
	public static boolean checkFileSystemPermissions() {
		File dir = new File(".");
		return dir.canRead() && dir.canWrite() && dir.canExecute();
	}

	/**
	 * @return true only when the folder was created here
	 */
	public static boolean createFolderIfNotExist(String dir) {
		File folder = new File(dir);
		return !folder.exists() && folder.mkdirs();
	}

	public static boolean fileExist(String file) {
		return new File(file).exists();
	}

	public static boolean fileDelete(String file) {
		return new File(file).delete();
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it; a null stream throws.
	 */
	public static String getFileStringContent(InputStream in) throws IOException {
		try (InputStream is = in) {
			return new String(is.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/**
	 * Creates or overwrites the file with the text in UTF-8.
	 */
	public static void writeFileStringContent(String file, String text) throws IOException {
		Files.write(new File(file).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Writes the image as PNG, waiting for a scaled image to be produced first.
	 */
	public static void saveImage(Image img, String file) throws IOException {
		Image loaded = new ImageIcon(img).getImage();
		BufferedImage bi = new BufferedImage(loaded.getWidth(null), loaded.getHeight(null), BufferedImage.TYPE_INT_ARGB);
		bi.createGraphics().drawImage(loaded, 0, 0, null);
		ImageIO.write(bi, "png", new File(file));
	}

	/**
	 * Every file and folder below dir, recursively, sorted.
	 */
	public static List<File> getFileListing(File dir) throws FileNotFoundException {
		File[] content = dir.listFiles();
		if (content == null) {
			throw new FileNotFoundException("Directory not readable: " + dir);
		}
		Arrays.sort(content);
		List<File> retour = new ArrayList<>();
		for (File file : content) {
			retour.add(file);
			if (file.isDirectory()) {
				retour.addAll(getFileListing(file));
			}
		}
		return retour;
	}
}
