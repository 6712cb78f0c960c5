-- 产品的表：插件和具名SQL读取的表与字段（年、月、iLeaf为smallint）
CREATE TABLE IF NOT EXISTS CO_SysInit (cSubSysCode varchar(10) PRIMARY KEY, iInitYear smallint, iInitMonth smallint, iInitState int, iYear smallint, iMonth smallint);
CREATE TABLE IF NOT EXISTS CO_Period (iYear smallint, iMonth smallint, dBeginDate date, dEndDate date);
CREATE TABLE IF NOT EXISTS CO_Currency (cGUID varchar(18) PRIMARY KEY, iNative int, cOperator varchar(1), iPrecision int);
CREATE TABLE IF NOT EXISTS CO_ExchangeRate (cCurGUID varchar(18), dBeginDate date, dEndDate date, iRate numeric(18,8));
CREATE TABLE IF NOT EXISTS CO_Option (cCode varchar(50) PRIMARY KEY, cValue varchar(200));
CREATE TABLE IF NOT EXISTS CO_BillAttachment (cGUID varchar(18) PRIMARY KEY, cBillTypeCode varchar(50), cBillGuid varchar(18), cAttachmentName varchar(200), cAttachmentType varchar(20));
CREATE TABLE IF NOT EXISTS Co_versionInfo (cDataVersion varchar(20));
CREATE TABLE IF NOT EXISTS CM_Material (cGUID varchar(18) PRIMARY KEY, cMatName varchar(100), cUnitGUID varchar(18), iBatchFlag smallint, iGuaranteeFlag smallint);
CREATE TABLE IF NOT EXISTS CM_MatStkQTY (cMatGUID varchar(18), cStoreGUID varchar(18), iTopQTY numeric(18,6), iLowQTY numeric(18,6));
CREATE TABLE IF NOT EXISTS CM_MaterialDefine (cName varchar(50), cIDFieldName varchar(50), iStatus smallint);
CREATE TABLE IF NOT EXISTS GL_AccountType (cGUID varchar(18) PRIMARY KEY, cCode varchar(20), cName varchar(50), cParentID varchar(18), iStatus smallint);
CREATE TABLE IF NOT EXISTS GL_Account (cGUID varchar(18) PRIMARY KEY, cCode varchar(20), cName varchar(50), cParentID varchar(18), cAcctTypeGUID varchar(18), iLeaf smallint, iStatus smallint, cCurGUID varchar(18), cCtrlAcct varchar(50));
