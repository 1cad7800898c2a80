/*
 * Copies a directory tree into an existing target directory. copyTree makes a folder named after
 * the source inside the target, and uses the recursive listAllFiles to gather every file and
 * subdirectory below the source. It then recreates each subdirectory and copies each file through
 * copyFile. Directories are listed before their contents, so a parent exists before its files are
 * written. A failed entry only clears the returned flag, and the rest of the tree is still copied.
 */
package de.torlavia.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

public class FileCopy
{
	/**
	 * recursive Liste aller Dateien erzeugen
	 * @param rootDir = Verzeichnis fuer welches die Liste erzeugt werden soll
	 * @param includeDirs = true, dann auch die Verzeichnisnamen aufnehmen, sonst nur Dateinamen
	 * @return Arraylist alle Dateinamen
	 */
	public static ArrayList<File> listAllFiles(final File rootDir, final boolean includeDirs)
	{
		final ArrayList<File> result = new ArrayList<File>();
		File[] fileList;
		int i;

		try
		{
			// If rootDir is not a readable directory, listFiles gives null, the length access
			// throws into the catch below, and the result stays empty.
			fileList = rootDir.listFiles();
			for (i = 0; i < fileList.length; i++)
			{
				if (fileList[i].isDirectory())
				{
					if (includeDirs)
					{
						result.add(fileList[i]); //Dir auch hinzunehmen
					}
					result.addAll(listAllFiles(fileList[i], includeDirs));
				}
				else
				{
					result.add(fileList[i]);
				}
			}
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean copyTree(final String sourceDir, final String targetRoot)
	{
		boolean result;
		try
		{
			final File source = new File(sourceDir);
			final File root = new File(targetRoot);
			boolean st;
			File t;
			String targetName;
			String subName;
			int pos;
			
			if (!source.exists() || !source.isDirectory())
			{
				return false; //kein Quellverzeichnis
			}
			if (!root.exists() || !root.isDirectory())
			{
				return false; //kein Zielverzeichnis
			}
			//Verzeichnis bauen und dort Unterverzeichnisse anlegen
			String targetRootName = root.getCanonicalPath() + File.separator + source.getName();
			File target = new File(targetRootName);
			// An existing folder of the same name is reused, and files already in it with matching
			// names are overwritten by copyFile.
			if (!target.exists())
			{
				st = target.mkdir();
				if (!st)
				{
					return false; //Verzeichnis konnte nicht angelegt werden
				}
			}
			final ArrayList<File> fileNames = listAllFiles(source, true);
			result = true;
			for (File f : fileNames)
			{
				String fullName = f.getCanonicalPath();
				pos = fullName.indexOf(sourceDir);
				// Cutting after sourceDir and the following separator gives the path relative to
				// the source: sourceDir /data/src and file /data/src/a/b.txt give a/b.txt, which
				// goes to targetRootName/a/b.txt. This needs sourceDir to appear in the canonical
				// path as written.
				subName = fullName.substring(pos + sourceDir.length() + 1);
				targetName = targetRootName + File.separator + subName;
				if (f.isDirectory())
				{
					t = new File(targetName);	//neues Verzeichnis erzeugen
					if (!t.exists())
					{
						st = t.mkdir();
						if (!st)
						{
							result = false;
						}
					}
				}
				else
				{
					st = copyFile(f.getCanonicalPath(), targetName);
					if (!st)
					{
						result = false;
					}
				}
			}
			return result;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public static boolean copyFile(final String sourceFile, final String targetFile)
	{
		FileInputStream inputFile = null;
		FileOutputStream outputFile = null;
		boolean result;

		try
		{
			inputFile = new FileInputStream(sourceFile);
			final FileChannel input = inputFile.getChannel();

			outputFile = new FileOutputStream(targetFile);
			final FileChannel output = outputFile.getChannel();

			final long num = input.size();

			// One call may move fewer bytes than asked, so it is repeated until all are copied.
			long done = 0;
			// moved starts at 1 only so the loop is entered; a transfer that moves 0 bytes then
			// ends it.
			long moved = 1;
			while (done < num && moved > 0)
			{
				moved = input.transferTo(done, num - done, output);
				done += moved;
			}
			input.close();
			output.close();
			// A copy that stopped early because transferTo returned 0 is reported as false.
			result = done == num;
		}
		catch (final Exception e)
		{
			e.printStackTrace();
			result = false;
		}
		finally
		{
			// These closes matter when an exception skipped the ones above; closing a stream a
			// second time does nothing.
			if (inputFile != null)
			{
				try
				{
					inputFile.close();
				}
				catch (final IOException e)	{ }

				if (outputFile != null)
				{
					try
					{
						outputFile.close();
					}
					catch (final IOException e)
					{
					}
				}
			}
		}
		return result;
	}
}
