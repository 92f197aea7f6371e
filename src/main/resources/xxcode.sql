-- The code table of the POS database (XXCODE). Love codes are kept as codetype 'LoveCode'.
CREATE TABLE IF NOT EXISTS xxcode (
    rno bigserial PRIMARY KEY,
    codetype varchar(20) NOT NULL,
    code varchar(20) NOT NULL,
    dscp varchar(20),
    progcode varchar(20),
    dscpe varchar(60),
    remark varchar(60),
    filedate timestamp,
    upddate timestamp
);
