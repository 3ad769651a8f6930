/*
 * Pairs a local file with its form field name: the file name sent is the last segment of the path,
 * and the content type stays the same whatever the file really holds.
 */
package com.drarerel.ecsh.model;

import java.io.File;

/**
 * A file to upload with SimplePost, sent as a JPEG under the given form field name.
 */
public class FormFile {
	private File file;
	private String parameterName;
	public FormFile(String filePath, String parameterName) {
		this.file = new File(filePath);
		this.parameterName = parameterName;
	}
	public File getFile() {
		return file;
	}
	public String getFileName() {
		return file.getName();
	}
	public String getParameterName() {
		return parameterName;
	}
	public String getContentType() {
		return "image/jpeg";
	}
}
