/*
 * Stores uploaded files for a bill and records them in CO_BillAttachment. It first checks that the
 * bill exists in the table named on the bus; if it does not, it deletes the bill's disk files and
 * fails. Then, for each entry of the 'fileupload' map, it copies the file into the uploads folder
 * as billGuid_name. It updates the record named by the bus 'cGUID' when a record with the same
 * name, type and bill already exists, and inserts a new one otherwise.
 */
package com.meltavan.u3.business.jxc.common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.Crud;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.keygen.SimpleKey;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;
import com.meltavan.platform.view.servlet.FileServlet;

import java.io.File;
import java.io.FileInputStream;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.FileUtils;

/**
 * 处理单据的附件上传：将上传的文件复制到uploads文件夹，
 * 并在CO_BillAttachment表中插入或更新附件信息。
 * 单据不存在时，删除该单据在磁盘上的所有附件文件。
 */
public class CommonFileUploadPlugin extends SqlPlugin implements
		SubmitListener {

	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		DbSvr dbService = getDbService();
		String cBillGuid = msgBus.getString("cBillGuid");
		String cBillTypeCode = msgBus.getString("cBillTypeCode");
		String cBillMainTable = msgBus.getString("cBillMainTable");
		Object[] params = null;
		// 表名无法作为参数绑定，只允许合法的表名拼入sql
		if (cBillMainTable == null || !cBillMainTable.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("invalid table name");
		}
		if (!dbService.isHasResult("select 1 from " + cBillMainTable
				+ " where cGUID=?", new Object[] { cBillGuid })) {
			CommonFileLoadPlugin.deleteFlies(cBillGuid);
			throw new CodeException("common_jxc_jxcutil.nobill", new String[] {});
		}
		// Any exception inside this block, including database errors, is printed and rethrown
		// wrapped in a RuntimeException. The missing-bill error above is raised before this block
		// and so stays unwrapped.
		try {
			Map<String, File> map = (Map<String, File>) msgBus
					.getValue("fileupload");
			if (map == null || map.isEmpty()) {
				System.out.println("no file.");
				return;
			}
			Set<String> fileNames = map.keySet();
			String fileType;
			File file;
			for (String fileName : fileNames) {
				file = map.get(fileName);
				// The type is the text after the last dot: 'a.b.pdf' gives 'pdf'. A name with no
				// dot gives the whole name, because lastIndexOf returns -1 and substring starts at
				// 0.
				fileType = fileName
						.substring(fileName.lastIndexOf(".") + 1);
				String storedName = cBillGuid + "_" + fileName.trim();
				// 文件名中不能含路径分隔符，保证文件只存放在uploads文件夹下
				if (!isPlainFileName(storedName)) {
					// A name holding a path separator is skipped silently, and no record is
					// written for it.
					continue;
				}
				FileInputStream fis = new FileInputStream(file);
				try {
					String fileStr = FileServlet.getWebRootAbsolutePath()
							+ "uploads/" + storedName;// 存放到服务器上
					FileUtils.copyFile(file, new File(fileStr));// 复制文件
				} finally {
					fis.close();
				}
				// 插入或更新附件信息
				if (dbService.isExist("u3_jxc_jxcutil.isExitcAttachment", new Object[] {
						fileName, fileType,
						msgBus.get("cBillGuid") == null ? "" : cBillGuid })) {
					params = new Object[] { cBillTypeCode, cBillGuid, fileName,
							fileType };
					Object[] updateParams = new Object[] { msgBus
							.getString("cGUID") };
					// The update sets bill type, bill GUID, name and type on the row whose cGUID
					// is the one on the bus.
					Crud uc = new Crud("CO_BillAttachment");
					uc.define("cBillTypeCode;cBillGuid;cAttachmentName;cAttachmentType",
							params);
					uc.defineCondition("cGUID", updateParams);
					dbService.execute(uc.getUpdateEso());
				} else {
					// A new record gets a freshly generated key as its cGUID.
					params = new Object[] {
							SimpleKey.getInstance().genKey(null),
							cBillTypeCode, cBillGuid, fileName, fileType };
					Crud ic = new Crud("CO_BillAttachment");
					ic.define(
							"cGUID;cBillTypeCode;cBillGuid;cAttachmentName;cAttachmentType",
							params);
					dbService.execute(ic.getInsertEso());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	private static boolean isPlainFileName(String name) {
		return name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	public void setValue(String key, String value) {
	}
}
