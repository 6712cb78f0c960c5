/*
 * Tests the attachment upload and download plugins against bill table CM_Material and
 * CO_BillAttachment. Files are stored under the web root's uploads folder as <bill>_<name>. Before
 * each test, data() leaves one bill B1, no attachment rows, an empty uploads folder and a fresh
 * temp file with known text. The main test chains upload, re-upload, download and delete on one
 * record. The others cover a missing attachment, a failed copy and a bill that does not exist.
 */
package com.meltavan.u3.business.jxc.common.plugin;

import static com.meltavan.TestSupport.bus;
import static com.meltavan.TestSupport.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.meltavan.platform.db.DbSvr;
import com.meltavan.platform.exception.CodeException;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.servlet.FileServlet;

import java.io.File;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;

public class AttachmentTest {
	/**
	 * Resolved once per test instance, and data() deletes the whole folder before each test.
	 */
	private final File uploads = new File(FileServlet.getWebRootAbsolutePath() + "uploads");
	private File file;

	@Before
	public void data() throws Exception {
		run("delete from CM_Material", "delete from CO_BillAttachment", "insert into CM_Material (cGUID) values ('B1')");
		FileUtils.deleteDirectory(uploads);
		file = File.createTempFile("att", ".txt");
		FileUtils.writeStringToFile(file, "附件内容", "UTF-8");
	}

	/**
	 * The bill id, bill type PO and main table name tell the plugins which bill to act on.
	 */
	private DataMsgBus billBus(String bill) {
		return bus("cBillGuid=" + bill, "cBillTypeCode=PO", "cBillMainTable=CM_Material");
	}

	private DataMsgBus upload(String name) {
		DataMsgBus bus = billBus("B1");
		// fileupload maps the attachment name to the source file that is copied into uploads.
		bus.put("fileupload", Collections.singletonMap(name, file));
		new CommonFileUploadPlugin().doSubmitAction(bus.getForm(), bus);
		return bus;
	}

	@Test
	public void uploadThenDownload() throws Exception {
		upload("合同.txt");
		assertEquals("附件内容", FileUtils.readFileToString(new File(uploads, "B1_合同.txt"), "UTF-8"));
		Map row = DbSvr.getDbService(null).getOneRecorder("select * from CO_BillAttachment", new Object[0]);
		assertEquals("txt", row.get("cAttachmentType"));

		// 同一单据同名同类型的附件更新原记录
		DataMsgBus again = billBus("B1");
		// Passing the saved record's cGUID with a changed bill type shows the row being rewritten
		// in place: the type becomes SO and the count stays 1.
		again.put("cGUID", row.get("cGUID"));
		again.put("cBillTypeCode", "SO");
		again.put("fileupload", Collections.singletonMap("合同.txt", file));
		new CommonFileUploadPlugin().doSubmitAction(again.getForm(), again);
		assertEquals("SO", DbSvr.getDbService(null).getStringResult("select cBillTypeCode from CO_BillAttachment", new Object[0]));
		assertEquals(1, DbSvr.getDbService(null).getNumberResult("select count(*) from CO_BillAttachment").intValue());

		DataMsgBus download = billBus("B1");
		download.put("cAttachmentName", "合同.txt");
		new CommonFileDownloadPlugin().doSubmitAction(download.getForm(), download);
		assertEquals("合同.txt", download.getValue("fileName"));
		assertEquals(new File(uploads, "B1_合同.txt"), download.getValue("downloadFile"));

		DataMsgBus delete = billBus("B1");
		delete.put("cAttachmentName", "合同.txt");
		delete.put("cGUID", row.get("cGUID"));
		// action=deleterow turns the download plugin into a delete. It removes both the stored
		// file and the record and logs a success message.
		delete.put("action", "deleterow");
		new CommonFileDownloadPlugin().doSubmitAction(delete.getForm(), delete);
		assertTrue(delete.getLog().contains("message 附件删除成功！"));
		assertFalse(new File(uploads, "B1_合同.txt").exists());
		assertFalse(DbSvr.getDbService(null).isHasResult("select 1 from CO_BillAttachment"));
	}

	@Test
	public void missingFile() {
		DataMsgBus download = billBus("B1");
		download.put("cAttachmentName", "无.txt");
		try {
			new CommonFileDownloadPlugin().doSubmitAction(download.getForm(), download);
			fail();
		} catch (CodeException e) {
			assertEquals("附件无.txt不存在！", e.getMessage());
		}
	}

	@Test
	public void failedCopyReported() {
		// With the source file gone the copy fails, and the test expects no attachment row, so
		// nothing may be saved when copying fails.
		file.delete();
		try {
			upload("合同.txt");
			fail();
		} catch (RuntimeException e) {
			assertFalse(DbSvr.getDbService(null).isHasResult("select 1 from CO_BillAttachment"));
		}
	}

	@Test
	public void noBillDeletesItsFiles() throws Exception {
		FileUtils.writeStringToFile(new File(uploads, "B9_旧.txt"), "x", "UTF-8");
		FileUtils.writeStringToFile(new File(uploads, "B1_留.txt"), "x", "UTF-8");
		// B9 has no CM_Material row and the empty id matches none, so both are refused with the
		// same message. B9's stray file is removed while B1's file stays.
		for (String bill : new String[] { "B9", "" }) {
			DataMsgBus bus = billBus(bill);
			try {
				new CommonFileUploadPlugin().doSubmitAction(bus.getForm(), bus);
				fail();
			} catch (CodeException e) {
				assertEquals("单据不存在，请先保存单据！", e.getMessage());
			}
		}
		assertFalse(new File(uploads, "B9_旧.txt").exists());
		assertTrue(new File(uploads, "B1_留.txt").exists());
	}
}
