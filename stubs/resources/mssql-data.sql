-- SQL Server stand-in (see stubs/java/stubs/mssql/TsqlDriver.java): sample cases. P-1001 (patent) and
-- T-2001 (trademark with designations) have PAVIS credentials on their role-4 name; P-1002 has none.
INSERT INTO pat_case VALUES (1, 'P-1001', 2, 'DE', 'Cordless drill & charger', NULL, 'AB'),
    (2, 'T-2001', 4, 'WO', 'SPARKLE', NULL, 'AA'),
    (3, 'P-1002', 2, 'DE', 'Door hinge', NULL, 'AA');
INSERT INTO SRV_IF_DIARY VALUES
    (1, '2019-03-14', 'DE102019001234', '2021-06-02', 'DE102019001234B4', NULL, '20200917', '20190520', NULL,
     '20180315', 'US62/123456', 'United States', '20260331', 12, NULL),
    (2, '2018-07-10', 'IR1234567', '2019-01-10', '1234567', NULL, NULL, NULL, NULL, NULL, NULL, NULL, '20290110', NULL, NULL),
    (3, '2020-02-01', 'DE102020000777', NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, NULL, '20260228', 8, NULL);
INSERT INTO STATE_NAME VALUES ('US', 'United States'), ('DE', 'Germany');
INSERT INTO dv_names_basic VALUES (1, 3, 'Acme Tools GmbH', 'DE', 'L'), (2, 3, 'Mueller & Partner', 'DE', NULL),
    (3, 3, 'Example IP Services', 'DE', NULL), (4, 3, 'Sparkle & Shine Ltd', 'GB', 'S'), (5, 3, 'Other Firm', NULL, NULL);
INSERT INTO casting VALUES (1, 1, 1), (1, 2, 2), (1, 3, 4), (2, 4, 1), (2, 2, 2), (2, 3, 4), (3, 1, 1), (3, 5, 4);
INSERT INTO pat_report_table VALUES (1, 1, 'Mueller & Partner'), (2, 4, 'Mueller & Partner'), (3, 1, NULL);
INSERT INTO NAME_ADD_FIELDS VALUES (3, 40000, 'C-1001'), (3, 40001, 'secret1');
INSERT INTO DESIGNATED_STATES VALUES (2, 'CH', '2019-01-10'), (2, 'CN', '2019-02-20');
INSERT INTO srv_IF_DES_CLASSES VALUES (2, 'CH', 3), (2, 'CH', 21), (2, 'CN', 3);
INSERT INTO TRADE_MARK_CLASS VALUES (2, 3), (2, 21);
INSERT INTO EVENT_SCHEME VALUES (7, 7, 26), (8, 8, 26), (90, 1, 5);
INSERT INTO EVENT VALUES (1, 1, 7, '2025-03-02'), (2, 1, 8, NULL), (3, 1, 90, NULL);
INSERT INTO DIARY_LINE VALUES (20085, 2);
INSERT INTO DIARY_DATE VALUES (20085, 2, '2026-01-15');
INSERT INTO NOTES VALUES (41, '2026-11-30 10:00:00', 'SU', 'C', 1, 0, 'Earlier note', NULL);
INSERT INTO NOTES_CASE_CONNECTIONS VALUES (41, 1, 1);
INSERT INTO TABLE_PRIMARY_KEYS VALUES ('NOTES', 41, '2026-11-30 10:00:00');
INSERT INTO SRV_IF_BATCH VALUES
    (1, 101, '2026-11-02 09:30:00', 'Renewal import', 'due 2026', 1, 'P-1001', 'DE', 'Cordless drill & charger', 0),
    (1, 102, '2026-11-02 09:30:00', 'Renewal import', 'due 2026', 3, 'P-1002', 'DE', 'Door hinge', 0),
    (2, 201, '2026-12-01 14:00:00', 'Renewal import', 'trademarks', 2, 'T-2001', 'WO', 'SPARKLE', 0),
    (2, 202, '2026-12-01 14:00:00', 'Renewal import', 'trademarks', 3, 'P-1002', 'DE', 'Door hinge', 0),
    (2, 203, '2026-12-01 14:00:00', 'Renewal import', 'trademarks', 1, 'P-1001', 'DE', 'Cordless drill & charger', 0);
