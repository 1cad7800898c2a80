-- Schema of the coyoNET message database on PostgreSQL, as the message viewer
-- (SQLMessageManager) reads and writes it. Load it into the database "coyonet":
--   psql -d coyonet -f coyonet-postgresql.sql
-- The JDBC URL names the schema, e.g. jdbc:postgresql://localhost:5432/coyonet?currentSchema=coyonet
CREATE SCHEMA IF NOT EXISTS coyonet;
SET search_path TO coyonet;

-- Colours are hex RGB strings, e.g. FF0000.
CREATE TABLE severity (
    id integer PRIMARY KEY,
    name varchar(64) NOT NULL,
    background_pending_color varchar(6),
    background_cleared_color varchar(6),
    foreground_pending_color varchar(6),
    foreground_cleared_color varchar(6)
);

INSERT INTO severity VALUES
    (0, 'cleared',     'FFFFFF', 'FFFFFF', '000000', '000000'),
    (1, 'critical',    'FF0000', 'FFFFFF', 'FFFFFF', '000000'),
    (2, 'major',       'FFA500', 'FFFFFF', '000000', '000000'),
    (3, 'minor',       'FFFF00', 'FFFFFF', '000000', '000000'),
    (4, 'warning',     '00FFFF', 'FFFFFF', '000000', '000000'),
    (5, 'cleared',     '00FF00', 'FFFFFF', '000000', '000000'),
    (6, 'information', 'CCCCCC', 'CCCCCC', '000000', '000000');

CREATE TABLE behaviour (
    id integer PRIMARY KEY,
    name varchar(64) NOT NULL
);

INSERT INTO behaviour VALUES
    (0, 'None'),
    (1, 'Not Pending'),
    (2, 'Pending (Cleared by User)'),
    (3, 'Pending (Cleared by System)');

-- AckTime and RegTimeEnd hold 1970-01-01 00:00:00 while they are not set.
CREATE TABLE messages (
    ID serial PRIMARY KEY,
    ServerID integer NOT NULL DEFAULT 1,
    AlarmID integer NOT NULL DEFAULT 0,
    AlarmID2 integer NOT NULL DEFAULT 0,
    Severity integer NOT NULL DEFAULT 0,
    Behaviour integer NOT NULL DEFAULT 0,
    Pending integer NOT NULL DEFAULT 0,
    Text varchar(1024) NOT NULL DEFAULT '',
    Subject varchar(256) NOT NULL DEFAULT '',
    Engine varchar(128) NOT NULL DEFAULT '',
    EngineType varchar(128) NOT NULL DEFAULT '',
    AlarmEngine varchar(128) NOT NULL DEFAULT '',
    Detail text NOT NULL DEFAULT '',
    RegTimeStart timestamp NOT NULL DEFAULT now(),
    RegTimeEnd timestamp NOT NULL DEFAULT '1970-01-01 00:00:00',
    AckTime timestamp NOT NULL DEFAULT '1970-01-01 00:00:00',
    AckUser varchar(128) NOT NULL DEFAULT ''
);

CREATE INDEX messages_server_id ON messages (ServerID, ID);

-- Logs one message; a date of 1970-01-01 00:00:00 means now.
CREATE FUNCTION spLogMessage(p_serverid integer, p_alarmid integer, p_alarmid2 integer,
        p_severity integer, p_behaviour integer, p_pending integer, p_text varchar,
        p_subject varchar, p_engine varchar, p_enginetype varchar, p_alarmengine varchar,
        p_date timestamp, p_detail text)
    RETURNS integer AS $$
DECLARE
    new_id integer;
BEGIN
    INSERT INTO messages (ServerID, AlarmID, AlarmID2, Severity, Behaviour, Pending, Text,
            Subject, Engine, EngineType, AlarmEngine, Detail, RegTimeStart)
        VALUES (p_serverid, p_alarmid, p_alarmid2, p_severity, p_behaviour, p_pending, p_text,
            p_subject, p_engine, p_enginetype, p_alarmengine, p_detail,
            CASE WHEN p_date = '1970-01-01 00:00:00' THEN now() ELSE p_date END)
        RETURNING ID INTO new_id;
    RETURN new_id;
END;
$$ LANGUAGE plpgsql;
