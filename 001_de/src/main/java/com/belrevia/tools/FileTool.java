/*
 * Static helpers that close resources or flush preferences, ignoring checked exceptions, and that
 * read or copy byte streams. Whole-stream reads go through copy; fixed-length reads loop until the
 * array is full. Only read(File,int) closes a stream; the other methods leave their streams open
 * for the caller.
 */
package com.belrevia.tools;

import com.belrevia.lib.io.FileTooLargeException;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

public class FileTool {
	
	private FileTool(){}
	
	/**
	 * An IOException from close is ignored.
	 */
	public static void close(Closeable s){
		try {
			s.close();
		} catch (IOException x) {
			// ignore
		}
	}
	
	public static void close(Socket s){
		try {
			s.close();
		} catch (IOException x) {
			// ignore
		}
	}
	
	public static void close(ServerSocket s){
		try {
			s.close();
		} catch (IOException x) {
			// ignore
		}
	}
	
	public static void flush(Preferences pref){
		try {
			pref.flush();
		} catch (BackingStoreException e) {
			// ignore
		}
	}

	public static byte[] read(InputStream is) throws IOException{
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		copy(is, buf);
		return buf.toByteArray();
	}
	
	/**
	 * The file is opened before its length is checked, so a missing file gives
	 * FileNotFoundException first; a file longer than max gives FileTooLargeException. The stream
	 * is closed on every path.
	 */
	public static byte[] read(File file, int max) throws FileTooLargeException, FileNotFoundException, IOException{
		final InputStream is = new FileInputStream(file);
		final long len = file.length();
		if(len > max){
			is.close();
			throw new FileTooLargeException();
		}
		try {
			return read(is, (int)len);
		} finally {
			is.close();
		}
	}
	
	public static byte[] read(InputStream is, int len) throws EOFException, IOException{
		byte[] buf = new byte[len];
		// Reads until exactly len bytes are in; if the stream ends early, EOFException is thrown.
		// A len of 0 returns an empty array without reading.
		for(int off=0; off<len;){
			int n = is.read(buf, off, len-off);
			if(n < 1) throw new EOFException();
			off += n;
		}
		return buf;
	}
	
	public static void copy(InputStream is, OutputStream os) throws IOException{
		copy(is, os, 512);
	}
	
	public static void copy(InputStream is, OutputStream os, int bufsize) throws IOException{
		// A size below 1 is raised to 1; the loop ends when read reports end of stream.
		if(bufsize < 1) bufsize = 1;
		final byte[] buf = new byte[bufsize];
		while(true){
			final int len = is.read(buf);
			if(len < 1) return;
			os.write(buf, 0, len);
		}
	}
}
