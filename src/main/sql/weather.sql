PRAGMA page_size=65536;
PRAGMA user_version=0;
BEGIN TRANSACTION;

DROP TABLE IF EXISTS district;
DROP TABLE IF EXISTS week;
DROP TABLE IF EXISTS current;
DROP TABLE IF EXISTS icons;
DROP TABLE IF EXISTS district_current;
DROP TABLE IF EXISTS district_short;
DROP TABLE IF EXISTS district_forecast;
DROP TABLE IF EXISTS week_info;
DROP TABLE IF EXISTS week_temp;
DROP TABLE IF EXISTS week_brief;
DROP TABLE IF EXISTS current_weather;
DROP TABLE IF EXISTS temperature_history;
DROP TABLE IF EXISTS favorite;
DROP TABLE IF EXISTS widgets;

CREATE TABLE district (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    week_id INTEGER,
    loc_prov TEXT,
    loc_city TEXT,
    loc_dist TEXT,
    x INTEGER,
    y INTEGER,
    lat REAL,
    lng REAL
);
CREATE TABLE week (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    prov TEXT,
    brief_code TEXT,
    info_code TEXT,
    temp_code TEXT
);
CREATE TABLE current (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    city TEXT,
    province TEXT
);
CREATE TABLE icons (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    name TEXT,
    author TEXT,
    homepage TEXT,
    donation TEXT,
    downloaded INTEGER,
    icon TEXT,
    target TEXT
);
CREATE TABLE district_current (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    xpos INTEGER,
    ypos INTEGER,
    sequence INTEGER,
    repo_hour INTEGER,
    day INTEGER,
    cur_temp TEXT,
    low_temp TEXT,
    high_temp TEXT,
    sky_stat INTEGER,
    rain_stat INTEGER,
    desc_kor TEXT,
    desc_eng TEXT,
    rain_prob INTEGER,
    rain_amnt TEXT,
    snow_amnt TEXT,
    wind_speed TEXT,
    wind_dir TEXT,
    wind_desc_kor TEXT,
    wind_desc_eng TEXT,
    humidity TEXT
);
CREATE TABLE district_short (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    xpos INTEGER,
    ypos INTEGER,
    sequence INTEGER,
    repo_hour INTEGER,
    day INTEGER,
    cur_temp TEXT,
    low_temp TEXT,
    high_temp TEXT,
    sky_stat INTEGER,
    rain_stat INTEGER,
    desc_kor TEXT,
    desc_eng TEXT,
    rain_prob INTEGER,
    rain_amnt TEXT,
    snow_amnt TEXT,
    wind_speed TEXT,
    wind_dir TEXT,
    wind_desc_kor TEXT,
    wind_desc_eng TEXT,
    humidity TEXT
);
CREATE TABLE district_forecast (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    xpos INTEGER,
    ypos INTEGER,
    sequence INTEGER,
    repo_hour INTEGER,
    day INTEGER,
    cur_temp TEXT,
    low_temp TEXT,
    high_temp TEXT,
    sky_stat INTEGER,
    rain_stat INTEGER,
    desc_kor TEXT,
    desc_eng TEXT,
    rain_prob INTEGER,
    rain_amnt TEXT,
    snow_amnt TEXT,
    wind_speed TEXT,
    wind_dir TEXT,
    wind_desc_kor TEXT,
    wind_desc_eng TEXT,
    humidity TEXT
);
CREATE TABLE week_info (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    area_code TEXT,
    city_code TEXT,
    sequence INTEGER,
    weather_code TEXT,
    weather_desc TEXT,
    confidence TEXT
);
CREATE TABLE week_temp (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    area_code TEXT,
    city_code TEXT,
    sequence INTEGER,
    low_temp TEXT,
    high_temp TEXT
);
CREATE TABLE week_brief (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    area_code TEXT,
    desc TEXT
);
CREATE TABLE current_weather (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    code TEXT,
    city TEXT,
    icon TEXT,
    rain TEXT,
    temp TEXT,
    desc TEXT
);
CREATE TABLE temperature_history (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    xpos INTEGER,
    ypos INTEGER,
    date TEXT,
    low_temp TEXT,
    high_temp TEXT
);
CREATE TABLE favorite (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    loc_prov TEXT,
    loc_city TEXT,
    loc_dist TEXT,
    xpos INTEGER,
    ypos INTEGER,
    brief_code TEXT,
    info_code TEXT,
    temp_code TEXT,
    def_loc INTEGER DEFAULT 0,
    dist_id INTEGER DEFAULT -1
);
CREATE TABLE widgets (
    _id INTEGER PRIMARY KEY AUTOINCREMENT,
    widget_id INTEGER,
    widget_type INTEGER,
    fg_color INTEGER,
    bg_color INTEGER,
    loc_prov TEXT,
    loc_city TEXT,
    loc_dist TEXT,
    xpos INTEGER,
    ypos INTEGER,
    brief_code TEXT,
    info_code TEXT,
    temp_code TEXT,
    auto_location INTEGER DEFAULT 0
);

CREATE INDEX district_current_pos_idx ON district_current (xpos, ypos, sequence);
CREATE INDEX district_short_pos_idx ON district_short (xpos, ypos, sequence);
CREATE INDEX district_forecast_pos_idx ON district_forecast (xpos, ypos, sequence);
CREATE INDEX temperature_history_pos_idx ON temperature_history (xpos, ypos, date);

INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (1, '서울특별시', '109', '11B00000', '11B10101');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (2, '부산광역시', '159', '11H20000', '11H20201');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (3, '경기도', '109', '11B00000', '11B20601');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (4, '경기도', '109', '11B00000', '11B20605');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (5, '경기도', '109', '11B00000', '11B20301');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (6, '제주특별자치도', '184', '11G00000', '11G00201');
INSERT INTO week (_id, prov, brief_code, info_code, temp_code) VALUES (7, '제주특별자치도', '184', '11G00000', '11G00401');

INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (1, '1111051500', 1, '서울특별시', '종로구', '청운효자동', 60, 127, 37.5841, 126.9706);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (2, '1111053000', 1, '서울특별시', '종로구', '사직동', 60, 127, 37.5759, 126.9689);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (3, '1111054000', 1, '서울특별시', '종로구', '삼청동', 60, 127, 37.5840, 126.9832);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (4, '1114052000', 1, '서울특별시', '중구', '소공동', 60, 127, 37.5637, 126.9797);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (5, '1114054000', 1, '서울특별시', '중구', '회현동', 60, 127, 37.5576, 126.9802);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (6, '1114055000', 1, '서울특별시', '중구', '명동', 60, 127, 37.5609, 126.9863);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (7, '1168054500', 1, '서울특별시', '강남구', '압구정동', 61, 126, 37.5302, 127.0306);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (8, '1168058000', 1, '서울특별시', '강남구', '삼성1동', 61, 126, 37.5145, 127.0627);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (9, '1168064000', 1, '서울특별시', '강남구', '역삼1동', 61, 125, 37.4955, 127.0330);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (10, '2611053000', 2, '부산광역시', '중구', '광복동', 97, 74, 35.0996, 129.0324);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (11, '2611055000', 2, '부산광역시', '중구', '남포동', 97, 74, 35.0975, 129.0336);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (12, '2623051000', 2, '부산광역시', '부산진구', '부전1동', 98, 75, 35.1580, 129.0597);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (13, '2623065000', 2, '부산광역시', '부산진구', '전포1동', 98, 75, 35.1531, 129.0649);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (14, '2635052000', 2, '부산광역시', '해운대구', '우1동', 99, 75, 35.1634, 129.1588);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (15, '2635053000', 2, '부산광역시', '해운대구', '중1동', 99, 75, 35.1626, 129.1639);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (16, '2635056000', 2, '부산광역시', '해운대구', '좌1동', 100, 76, 35.1702, 129.1770);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (17, '4111556000', 3, '경기도', '수원시팔달구', '행궁동', 61, 121, 37.2826, 127.0147);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (18, '4111559000', 3, '경기도', '수원시팔달구', '매교동', 61, 120, 37.2690, 127.0170);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (19, '4111562000', 3, '경기도', '수원시팔달구', '인계동', 61, 120, 37.2663, 127.0305);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (20, '4113562000', 4, '경기도', '성남시분당구', '서현1동', 63, 123, 37.3830, 127.1391);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (21, '4113563000', 4, '경기도', '성남시분당구', '수내1동', 62, 123, 37.3781, 127.1182);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (22, '4113565000', 4, '경기도', '성남시분당구', '정자1동', 62, 122, 37.3654, 127.1136);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (23, '4115051000', 5, '경기도', '의정부시', '의정부1동', 61, 131, 37.7412, 127.0476);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (24, '4115055000', 5, '경기도', '의정부시', '호원1동', 61, 130, 37.7268, 127.0443);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (25, '5011051000', 6, '제주특별자치도', '제주시', '일도1동', 53, 38, 33.5130, 126.5284);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (26, '5011053000', 6, '제주특별자치도', '제주시', '이도1동', 53, 38, 33.5066, 126.5229);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (27, '5011062000', 6, '제주특별자치도', '제주시', '노형동', 52, 38, 33.4837, 126.4797);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (28, '5011025000', 6, '제주특별자치도', '제주시', '애월읍', 49, 37, 33.4634, 126.3311);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (29, '5013051000', 7, '제주특별자치도', '서귀포시', '정방동', 53, 32, 33.2467, 126.5663);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (30, '5013052000', 7, '제주특별자치도', '서귀포시', '중앙동', 53, 33, 33.2509, 126.5628);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (31, '5013025000', 7, '제주특별자치도', '서귀포시', '대정읍', 48, 32, 33.2257, 126.2577);
INSERT INTO district (_id, code, week_id, loc_prov, loc_city, loc_dist, x, y, lat, lng) VALUES (32, '5013031000', 7, '제주특별자치도', '서귀포시', '성산읍', 60, 37, 33.4386, 126.9137);

INSERT INTO current (_id, code, city, province) VALUES (1, '108', '서울', '서울특별시');
INSERT INTO current (_id, code, city, province) VALUES (2, '112', '인천', '인천광역시');
INSERT INTO current (_id, code, city, province) VALUES (3, '119', '수원', '경기도');
INSERT INTO current (_id, code, city, province) VALUES (4, '101', '춘천', '강원도');
INSERT INTO current (_id, code, city, province) VALUES (5, '104', '북강릉', '강원도');
INSERT INTO current (_id, code, city, province) VALUES (6, '129', '서산', '충청남도');
INSERT INTO current (_id, code, city, province) VALUES (7, '133', '대전', '대전광역시');
INSERT INTO current (_id, code, city, province) VALUES (8, '131', '청주', '충청북도');
INSERT INTO current (_id, code, city, province) VALUES (9, '136', '안동', '경상북도');
INSERT INTO current (_id, code, city, province) VALUES (10, '115', '울릉도', '경상북도');
INSERT INTO current (_id, code, city, province) VALUES (11, '146', '전주', '전라북도');
INSERT INTO current (_id, code, city, province) VALUES (12, '143', '대구', '대구광역시');
INSERT INTO current (_id, code, city, province) VALUES (13, '156', '광주', '광주광역시');
INSERT INTO current (_id, code, city, province) VALUES (14, '165', '목포', '전라남도');
INSERT INTO current (_id, code, city, province) VALUES (15, '155', '창원', '경상남도');
INSERT INTO current (_id, code, city, province) VALUES (16, '159', '부산', '부산광역시');
INSERT INTO current (_id, code, city, province) VALUES (17, '152', '울산', '울산광역시');
INSERT INTO current (_id, code, city, province) VALUES (18, '184', '제주', '제주특별자치도');
INSERT INTO current (_id, code, city, province) VALUES (19, '189', '서귀포', '제주특별자치도');

INSERT INTO icons (_id, name, author, homepage, donation, downloaded) VALUES (1, '기본 아이콘(흰색)', '', '', '', 1);
INSERT INTO icons (_id, name, author, homepage, donation, downloaded) VALUES (2, '기본 아이콘(검정)', '', '', '', 2);

COMMIT;
