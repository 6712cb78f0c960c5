/*
 * On form creation, builds one JavaScript string that relabels custom-field widgets and runs it on
 * the form. Header and body labels come from MetaDataUtil custom-field metadata for the configured
 * business code. Material labels come from the active rows of CM_MaterialDefine. Each group's
 * labels are applied only when that group's widget prefix is set.
 */
package com.meltavan.u3.business.sa.util.plugin;

import com.meltavan.platform.core.SqlPlugin;
import com.meltavan.platform.metadata.service.MetaDataUtil;
import com.meltavan.platform.view.AbstractForm;
import com.meltavan.platform.view.DataMsgBus;
import com.meltavan.platform.view.listener.FormCreateListener;

import java.util.List;
import java.util.Map;

/**
 * 模板化单据自定义项配置
 */
public class CreateDefineByBusCodePlugin extends SqlPlugin implements
		FormCreateListener {

	/**
	 * Plugin properties set through setValue. busCode selects the metadata, and each of the other
	 * three replaces 'cDefine' in widget ids for header, body and material fields.
	 */
	String busCode = null;
	String headColIds = null;
	String listColIds = null;
	String matDefineIds = null;

	public void setValue(String name, String content) {
		if ("busCode".equals(name)) {
			this.busCode = content;
		} else if ("headColIds".equals(name)) {
			headColIds = content;
		} else if ("listColIds".equals(name)) {
			listColIds = content;
		} else if ("matDefineIds".equals(name)) {
			matDefineIds = content;
		}
	}

	public void onFormCreate(AbstractForm form, DataMsgBus msgBus) {
		StringBuffer exJs = new StringBuffer();
		List<Map<String, Object>> headDefines = null;
		List<Map<String, Object>> listDefines = null;
		List<Map<String, Object>> matDefineLists = null;
		List<Map<String, Object>> downHeadDefines = null;

		// 单据自定义项项目
		if (headColIds != null && !"".equals(headColIds)) {
			// Without busCode, no metadata is read and no header label is set.
			if (busCode != null) {
				headDefines = MetaDataUtil.getDefinedMetadata(busCode,"up");
				downHeadDefines = MetaDataUtil.getDefinedMetadata(busCode,"down");
			}
			if (headDefines != null && headDefines.size() > 0) {
				for (int i = 0; i < headDefines.size(); i++) {
					// Upper-case 'CDEFINE' is normalised so both spellings match. For example,
					// WidgetId 'CDEFINE3' with headColIds 'hd' becomes 'hd3' and yields
					// if(w('hd3.label')){w('hd3.label').set('Name');}. The if-guard skips widgets
					// the form does not have.
					String name = (headDefines.get(i).get("WidgetId"))
							.toString().trim().replaceAll("CDEFINE", "cDefine");
					if (name.contains("cDefine")) {
						// The prefix is used as a regex replacement string, so a '$' or '\' in it
						// is treated specially.
						exJs.append("if(w('"
								+ name.replaceAll("cDefine", headColIds)
								+ ".label')){w('"
								+ name.replaceAll("cDefine", headColIds)
								+ ".label').set('"
								+ (headDefines.get(i)).get("cDisplayName")
										.toString() + "');}");
					}
				}
			}
			// The 'down' header metadata is handled the same way, with the same header prefix.
			if (downHeadDefines != null && downHeadDefines.size() > 0) {
				for (int i = 0; i < downHeadDefines.size(); i++) {
					String name = (downHeadDefines.get(i).get("WidgetId"))
							.toString().trim().replaceAll("CDEFINE", "cDefine");
					if (name.contains("cDefine")) {
						exJs.append("if(w('"
								+ name.replaceAll("cDefine", headColIds)
								+ ".label')){w('"
								+ name.replaceAll("cDefine", headColIds)
								+ ".label').set('"
								+ (downHeadDefines.get(i)).get("cDisplayName")
										.toString() + "');}");
					}
				}
			}
		}
		// 表体自定义项目
		if (listColIds != null && !"".equals(listColIds)) {
			if (busCode != null) {
				listDefines = MetaDataUtil.getDefinedMetadata(busCode,"list");
			}
			if (listDefines != null && listDefines.size() > 0) {
				for (int i = 0; i < listDefines.size(); i++) {
					// Body widget ids are not normalised, so only the exact spelling 'cDefine' is
					// relabelled.
					String name = (listDefines.get(i).get("WidgetId"))
							.toString().trim();
					if (name.contains("cDefine")) {
						exJs.append("if(w('"
								+ name.replaceAll("cDefine", listColIds)
								+ ".label')){w('"
								+ name.replaceAll("cDefine", listColIds)
								+ ".label').set('"
								+ (listDefines.get(i)).get("cDisplayName")
										.toString() + "');}");
					}
				}
			}
		}
		// 物料自定义项
		matDefineLists = getDbService()
				.getListResult("select cName,cIDFieldName from CM_MaterialDefine where iStatus=1",new Object[]{});
		if (null != matDefineIds && !"".equals(matDefineIds)
				&& matDefineLists != null && matDefineLists.size() > 0) {
			for (int i = 0; i < matDefineLists.size(); i++) {
				String name = (matDefineLists.get(i).get("cIDFieldName"))
						.toString().trim().replaceAll("CDEFINE", "cDefine");
				if (name.contains("cDefine")) {
					exJs.append("if(w('"
							+ name.replaceAll("cDefine", matDefineIds)
							+ ".label')){w('"
							+ name.replaceAll("cDefine", matDefineIds)
							+ ".label').set('"
							+ (matDefineLists.get(i)).get("cName")
									.toString() + "');}");
				}
			}
		}
		// All labels go out as one script, which is empty when nothing matched.
		form.executeJs(exJs.toString());
	}
}
