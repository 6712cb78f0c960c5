-- Stand-in for the web ERP platform (not its code): the platform's own tables, run after schema.sql.
CREATE SCHEMA IF NOT EXISTS tempdb;
CREATE SCHEMA IF NOT EXISTS sys;
-- SQL Server's [tempdb].sys.objects: the tables of schema tempdb
CREATE VIEW IF NOT EXISTS sys.objects AS SELECT TABLE_NAME name FROM INFORMATION_SCHEMA.TABLES WHERE TABLE_SCHEMA = 'tempdb';
-- jBPM 4 history, for the workflow stand-in
CREATE TABLE IF NOT EXISTS JBPM4_HIST_PROCINST (DBID_ bigint PRIMARY KEY, ID_ varchar(255), PROCDEFID_ varchar(255), KEY_ varchar(255), START_ timestamp, END_ timestamp, STATE_ varchar(255));
CREATE TABLE IF NOT EXISTS JBPM4_HIST_TASK (DBID_ bigint PRIMARY KEY, EXECUTION_ varchar(255), ASSIGNEE_ varchar(255), OUTCOME_ varchar(255), CREATE_ timestamp, END_ timestamp);
-- the defined metadata of business forms, for MetaDataUtil
CREATE TABLE IF NOT EXISTS PT_DefinedMetadata (cBusCode varchar(50), cPosition varchar(10), WidgetId varchar(100), cDisplayName varchar(100));
