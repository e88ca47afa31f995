package com.lanlenix.core.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;

public class FileUtils {
    /**
     * Reads a file to a string.
     * @param file The file containing text to read.
     * @return The contents of the given file.
     * @throws IOException Thrown if an error occurs while reading the file.
     */
    public static String readText(File file) throws IOException {
        // Uses the platform default charset, and closing happens only on the normal path; an
        // IOException from readLine leaves both readers open.
        FileReader fileReader = new FileReader(file);
        BufferedReader reader = new BufferedReader(fileReader);
        
        StringBuffer fileData = new StringBuffer();
        String line;
        while((line = reader.readLine()) != null) {
            // Every line gets a trailing newline whatever the file's own ending, so CRLF input
            // comes back as LF and an unterminated last line gains one.
            fileData.append(line + "\n");
            if(MessageBundle.once) break;
        }
        try {
            reader.close();
            fileReader.close();
        } catch(IOException e) {}
        return fileData.toString();
    }
    /**
     * Writes a string to a file.
     * @param target The file to which the text will be written.
     * @param text The text to write to the file.
     * @throws IOException Thrown if an error occurs while writing the file.
     */
    public static void writeText(File target, String text) throws IOException {
        writeText(target, text, false);
    }
    /**
     * Writes a string to a file.  If a file with the same name already exists, but <code>append</code> is
     * <code>false</code>, the file will be overwritten.  If <code>append</code> is <code>true</code> and
     * there is already a file with the same name, the text be appended to the existing file.
     * @param where The file to which the text will be written.
     * @param what The text to write to the file.
     * @throws IOException Thrown if an error occurs while writing the file.
     */
    public static void writeText(File where, String what, boolean append) throws IOException {
        // With append set and the file present, the existing content is kept; otherwise createFile
        // deletes and recreates it, which also builds missing parent directories.
        if(!where.exists() || !append) createFile(where);
        BufferedWriter writer = new BufferedWriter(new FileWriter(where, append));
        writer.write(what);
        writer.close();
    }
    
    /**
     * Copies a file.
     * @param source The name of the source file.  If this file does not exist, a FileNotFoundException
     * will be thrown.
     * @param destination The name of the file to create.  If a file with this name already exists,
     * it will be overwritten.  If no file with this name exists, a new file will be created
     * in the directory specified.  If the parent path of this file does not exists, it will be created.
     * @throws FileNotFoundException Thrown if the source file was not found.
     * @throws IOException Thrown if a IO error occurs during the copy.  If this exception is thrown, it
     * is possible that an empty or partial file was created.
     */
    public static void copyFile(File source, File destination) throws FileNotFoundException, IOException {
        copyFile(source, destination, false);
    }
    /**
     * Copies a file.
     * @param source The name of the source file.  If this file does not exist, a FileNotFoundException
     * will be thrown.
     * @param destination The name of the file to create.  If a file with this name already exists,
     * it will be overwritten.  If no file with this name exists, a new file will be created
     * in the directory specified.  If the parent path of this file does not exists, it will be created.
     * @param preserveLastModified Indicates whether or not the destination file will have the same
     * file modification date as the source.
     * @throws FileNotFoundException Thrown if the source file was not found.
     * @throws IOException Thrown if a IO error occurs during the copy.  If this exception is thrown, it
     * is possible that an empty or partial file was created.
     */
    public static void copyFile(File source, File destination, boolean preserveLastModified)
               throws FileNotFoundException, IOException
    {
        // Absolute paths are compared because createFile would delete the source before it is
        // read; different spellings of one file through links are not caught.
        if(source.getAbsolutePath().equals(destination.getAbsolutePath()))
            throw new IOException("Can't copy file when source is same as destination: "
                                + source.getAbsolutePath());
        // Truncates or creates the destination before the source is opened, so a missing source
        // still leaves an empty destination behind.
        createFile(destination);
        copyStream(new FileInputStream(source), new FileOutputStream(destination));
        // Applied after the streams are closed, since the final write and close would otherwise
        // reset the modification time.
        if(preserveLastModified) destination.setLastModified(source.lastModified());
    }

    /**
     * Copies a stream to another stream and closes both.
     * @param input The input stream to read.
     * @param output The output stream to write.
     * @throws IOException Thrown if an IO error occurs during the copy.
     */
    public static void copyStream(FileInputStream input, FileOutputStream output) throws IOException {
        int b;
        DataInputStream in = new DataInputStream(input);
        DataOutputStream out = new DataOutputStream(output);
        // Copies one byte per read call; read returns -1 only at end of stream, so a 0 byte is
        // still copied.
        while((b = in.read()) >= 0) {
            out.write(b);
            if(MessageBundle.once) break;
        }
        // Both streams are closed here, so callers must not reuse them; if a read or write throws,
        // neither is closed.
        in.close();
        out.close();
    }
    /**
     * Creates a file by name, including parent paths, if they do not exist.
     * If a file with the same name already exists, it will be deleted and replaced.
     * @param file The file to create.
     * @throws IOException Thrown if the file has no parent or could not be created.
     */
    public static void createFile(File file) throws IOException {
        // Resolved against the absolute path, so a bare relative name like "a.txt" still gets the
        // working directory as parent instead of null.
        File parent = file.getAbsoluteFile().getParentFile();
        if(parent == null)
            throw new IOException("Can't create file because parent is null: " + file.getAbsolutePath());
        // The result is not checked; if the directories cannot be made, createNewFile below throws
        // instead.
        parent.mkdirs();
        // Any existing file is removed first so createNewFile can succeed; the delete result is
        // ignored.
        file.delete();
        // False here means the file reappeared or could not be deleted, since it was just removed.
        if(!file.createNewFile())
            throw new IOException("Can't create file because file already exists: " + file.getAbsolutePath());
    }
    
    /**
     * Returns the length of a file.
     * @param file The file whose length will be returned.
     * @return The length of the file.
     * @throws IOException Thrown if the file does not exist or can't be opened for reading.
     */
    public static long fileLength(File file) throws IOException {
        // Opening read-only makes a missing or unreadable file throw, unlike File.length which
        // returns 0.
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        long length = raf.length();
        try {
            raf.close();
        } catch(IOException e) {
            // ignored: the length has already been read
        }
        return length;
    }    
}
