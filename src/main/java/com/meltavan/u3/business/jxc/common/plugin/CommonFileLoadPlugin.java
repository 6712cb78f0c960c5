/*
 * Static helpers over the uploads folder under the web root, shared by the upload and download
 * plugins. Each call lists the folder afresh and does nothing, or returns null, when the folder
 * cannot be listed.
 */
package com.meltavan.u3.business.jxc.common.plugin;

import com.meltavan.platform.view.servlet.FileServlet;

import java.io.File;

public class CommonFileLoadPlugin {
	/**
	 * 删除uploads文件夹下面该单据的附件文件（文件名以"cGuid_"开头）
	 */
	public static void deleteFlies(String cGuid){
		File file = null;
		String webroot = FileServlet.getWebRootAbsolutePath();
		String fileStr = webroot + "uploads/";
		file = new File(fileStr);
		File[] list = file.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			// Matching on 'guid_' rather than 'guid' keeps bill 'B1' from deleting 'B12_x', which
			// belongs to another bill.
			if (f.getName().startsWith(cGuid + "_")) {
				f.delete();
			}
		}
	}
	/**
	 * 删除uploads文件夹下面名为cGuid的文件
	 */
	public static void deleteFlie(String cGuid){
		File file=getFile(cGuid);
		if(file!=null)
			file.delete();
	}
	/**
	 * 获取uploads文件夹下面名为cGuid的文件（忽略大小写），若没有，返回null
	 */
	public static File getFile(String cGuid) {
		File attachmentFile=null;
		String webroot = FileServlet.getWebRootAbsolutePath();
		String fileStr = webroot + "uploads/";
		File file = new File(fileStr);
		File[] list = file.listFiles();
		if (list == null) {
			return attachmentFile;
		}
		for (File f : list) {
			// The whole name must match, ignoring case, and the first match in listing order wins.
			if (cGuid.equalsIgnoreCase(f.getName())) {
				attachmentFile= f;
				break;
			}
		}
		return attachmentFile;
	}
}
