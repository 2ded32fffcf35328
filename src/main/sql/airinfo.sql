PRAGMA page_size=65536;
PRAGMA user_version=0;
BEGIN TRANSACTION;

DROP TABLE IF EXISTS location;
DROP TABLE IF EXISTS warning;
DROP TABLE IF EXISTS airdata;

CREATE TABLE location (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    lat REAL,
    lng REAL
);
CREATE TABLE warning (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    grade INTEGER,
    name TEXT,
    desc TEXT
);
CREATE TABLE airdata (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    station TEXT,
    dataTime TEXT,
    so2Value TEXT,
    coValue TEXT,
    o3Value TEXT,
    no2Value TEXT,
    pm10Value TEXT,
    pm25Value TEXT,
    khaiValue TEXT,
    so2Grade TEXT,
    coGrade TEXT,
    o3Grade TEXT,
    no2Grade TEXT,
    pm10Grade TEXT,
    pm25Grade TEXT,
    khaiGrade TEXT
);

CREATE INDEX airdata_station_idx ON airdata (station, dataTime);

INSERT INTO location (_id, name, lat, lng) VALUES (1, '종로구', 37.5720, 127.0050);
INSERT INTO location (_id, name, lat, lng) VALUES (2, '중구', 37.5644, 126.9747);
INSERT INTO location (_id, name, lat, lng) VALUES (3, '강남구', 37.5175, 127.0474);
INSERT INTO location (_id, name, lat, lng) VALUES (4, '광복동', 35.0996, 129.0308);
INSERT INTO location (_id, name, lat, lng) VALUES (5, '전포동', 35.1532, 129.0637);
INSERT INTO location (_id, name, lat, lng) VALUES (6, '좌동', 35.1713, 129.1776);
INSERT INTO location (_id, name, lat, lng) VALUES (7, '인계동', 37.2645, 127.0310);
INSERT INTO location (_id, name, lat, lng) VALUES (8, '정자동', 37.3599, 127.1117);
INSERT INTO location (_id, name, lat, lng) VALUES (9, '의정부동', 37.7432, 127.0497);
INSERT INTO location (_id, name, lat, lng) VALUES (10, '이도동', 33.4996, 126.5320);
INSERT INTO location (_id, name, lat, lng) VALUES (11, '연동', 33.4887, 126.4929);
INSERT INTO location (_id, name, lat, lng) VALUES (12, '동홍동', 33.2521, 126.5700);

INSERT INTO warning (grade, name, desc) VALUES (1, 'pm10Value', '미세먼지(PM10) 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'pm10Value', '미세먼지(PM10) 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'pm10Value', '미세먼지(PM10) 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'pm10Value', '미세먼지(PM10) 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'pm25Value', '초미세먼지(PM2.5) 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'pm25Value', '초미세먼지(PM2.5) 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'pm25Value', '초미세먼지(PM2.5) 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'pm25Value', '초미세먼지(PM2.5) 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'o3Value', '오존 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'o3Value', '오존 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'o3Value', '오존 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'o3Value', '오존 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'no2Value', '이산화질소 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'no2Value', '이산화질소 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'no2Value', '이산화질소 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'no2Value', '이산화질소 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'coValue', '일산화탄소 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'coValue', '일산화탄소 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'coValue', '일산화탄소 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'coValue', '일산화탄소 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'so2Value', '아황산가스 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'so2Value', '아황산가스 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'so2Value', '아황산가스 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'so2Value', '아황산가스 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');
INSERT INTO warning (grade, name, desc) VALUES (1, 'khaiValue', '통합대기환경지수 좋음: 대기 상태가 좋습니다. 야외 활동에 지장이 없습니다.');
INSERT INTO warning (grade, name, desc) VALUES (2, 'khaiValue', '통합대기환경지수 보통: 대기 상태가 보통입니다. 민감한 분은 장시간 야외 활동에 유의하세요.');
INSERT INTO warning (grade, name, desc) VALUES (3, 'khaiValue', '통합대기환경지수 나쁨: 대기 상태가 나쁩니다. 장시간 또는 무리한 야외 활동을 줄이세요.');
INSERT INTO warning (grade, name, desc) VALUES (4, 'khaiValue', '통합대기환경지수 매우나쁨: 대기 상태가 매우 나쁩니다. 야외 활동을 삼가세요.');

COMMIT;
