// Stand-in for the MP3Recorder library (no microphone or encoder behind it): start() creates the file
// filePath + fileName, stop() closes it (it stays empty), getAmplitude() reports the level 0 (silence).
package com.czt.mp3recorder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MP3Recorder {

	private String filePath;
	private String fileName;
	private FileOutputStream out;

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void start() throws IOException {
		File file = new File(filePath, fileName);
		file.getParentFile().mkdirs();
		out = new FileOutputStream(file);
	}

	public void stop() throws IOException {
		if (out != null) {
			out.close();
			out = null;
		}
	}

	public double getAmplitude() {
		return 0;
	}
}
