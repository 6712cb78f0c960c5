/*
 * Handles a submit for one bill attachment. It first checks that the bill row exists in the table
 * named on the bus; if the row is missing, it removes every disk file of that bill and raises an
 * error. Otherwise a 'deleterow' action removes the stored file and its record, and any other
 * action looks the file up and puts it on the bus for download.
 */
package com.meltavan.u3.business.jxc.common.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.SubmitListener;

import java.io.File;

/**
 * 下载附件的插件。
 * 可在提交的时候调用。删除行时，删除相关的表记录，同时删除磁盘上的文件。
 * 若要下载，则将此文件发送到总线。单据不存在时，删除该单据在磁盘上的所有附件文件。
 */
public class CommonFileDownloadPlugin extends SqlPlugin implements
		SubmitListener {
	public void doSubmitAction(AbstractForm form, DataMsgBus msgBus) {
		DbSvr dbService = getDbService();
		/**
		 * 判断单据是否存在
		 */
		String cBillGuid = msgBus.getString("cBillGuid");
		String cBillMainTable = msgBus.getString("cBillMainTable");
		// 表名无法作为参数绑定，只允许合法的表名拼入sql
		if (cBillMainTable == null || !cBillMainTable.matches("[A-Za-z0-9_.]+")) {
			throw new IllegalArgumentException("invalid table name");
		}
		if (!dbService.isHasResult("select 1 from " + cBillMainTable
				+ " where cGUID=?", new Object[] { cBillGuid })) {
			CommonFileLoadPlugin.deleteFlies(cBillGuid);
			throw new CodeException("common_jxc_jxcutil.nobill", new String[] {});
		}
		String cAttachmentName = msgBus.getString("cAttachmentName");
		// Files are stored as billGuid_attachmentName, the naming the upload plugin writes; for
		// example, bill 'B1' with 'a.txt' gives 'B1_a.txt'.
		String filename = cBillGuid + "_" + cAttachmentName;
		if (msgBus.isAction("deleterow")) {
			// 删除磁盘文件
			CommonFileLoadPlugin.deleteFlie(filename);
			// The record is deleted by the row's own cGUID from the bus, after the disk file has
			// been removed.
			dbService.execute("u3_jxc_jxcutil.deleteonecAttachment", new Object[] { msgBus
					.getString("cGUID") });
			form.sendMessage("附件删除成功！");
		} else { // 如果是下载
			File file = CommonFileLoadPlugin.getFile(filename);
			if (file == null) {
				throw new CodeException("common_jxc_jxcutil.cattachment.nohere", new String[] { cAttachmentName });
			}
			msgBus.send("fileName", msgBus.getString("cAttachmentName"));
			msgBus.send("downloadFile", file);
		}
	}

	public void setValue(String name, String content) {
		
	}

}
