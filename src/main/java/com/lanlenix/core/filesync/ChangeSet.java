package com.lanlenix.core.filesync;

import java.util.Vector;

/**
 * Holds the five lists of differences between two folder trees. Setters keep the given Vector
 * itself, and getters return the live list, so changes made through either side show up in this
 * set.
 */
public class ChangeSet {
	/** List of added files. Element type is either a FileEntry or a String instance */
	private Vector addedFiles = new Vector();

	/** List of changed files. Element type is either a FileEntry or a String instance */
	private Vector changedFiles = new Vector();

	/** List of removed files. Element type is either a FileEntry or a String instance */
	private Vector removedFiles = new Vector();

	/** List of added folders. Element type is either a FileEntry or a String instance */
	private Vector addedFolders = new Vector();

	/** List of removed folders. Element type is either a FileEntry or a String instance */
	private Vector removedFolders = new Vector();

	public void setAddedFiles(Vector v) {
		this.addedFiles = v;
	}

	public void addAddedFile(String s) {
		this.addedFiles.add(s);
	}

	public Vector getAddedFiles() {
		return addedFiles;
	}

	public void setChangedFiles(Vector v) {
		this.changedFiles = v;
	}

	public void addChangedFile(String s) {
		this.changedFiles.add(s);
	}

	public Vector getChangedFiles() {
		return changedFiles;
	}

	public void setRemovedFiles(Vector v) {
		this.removedFiles = v;
	}

	public void addRemovedFile(String s) {
		this.removedFiles.add(s);
	}

	public Vector getRemovedFiles() {
		return removedFiles;
	}

	public void setAddedFolders(Vector v) {
		this.addedFolders = v;
	}

	public void addAddedFolder(String s) {
		this.addedFolders.add(s);
	}

	public Vector getAddedFolders() {
		return addedFolders;
	}

	public void setRemovedFolders(Vector v) {
		this.removedFolders = v;
	}

	public void addRemovedFolder(String s) {
		this.removedFolders.add(s);
	}

	public Vector getRemovedFolders() {
		return removedFolders;
	}

	/**
	 * Writes one titled block. For example, two entries give "Added files (2):\n- a\n- b\n", and
	 * an empty list gives just "Added files (0):\n".
	 */
	private void appendSection(StringBuffer sb, String title, Vector v) {
		sb.append(title).append(" (").append(v.size()).append("):");
		for (int i = 0; i < v.size(); i++) {
			sb.append("\n");
			sb.append("- ").append(v.get(i));
		}
		sb.append("\n");
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		appendSection(sb, "Added files", addedFiles);
		appendSection(sb, "Changed files", changedFiles);
		appendSection(sb, "Removed files", removedFiles);
		appendSection(sb, "Added folders", addedFolders);
		appendSection(sb, "Removed folders", removedFolders);
		return sb.toString();
	}
}
