-- Sample data for map.db, built by the Maven build (sqlite3) into the app's assets.
-- img_url fragments: "&" is dropped and "png=" becomes "/" before the image host is prefixed;
-- the number after the last "_" (parts joined by "-") is the glyph's position in its book.
CREATE TABLE Authors (ID INTEGER PRIMARY KEY, AUTHOR TEXT);
CREATE TABLE CharBooks (ID INTEGER PRIMARY KEY, CHARBOOK TEXT, AUTHOR INTEGER REFERENCES Authors(ID));
CREATE TABLE CharDatas (character TEXT, AUTHOR INTEGER REFERENCES Authors(ID),
    CHARBOOK INTEGER REFERENCES CharBooks(ID), img_url TEXT);
CREATE TABLE Mapping (UTF8 TEXT, CNS TEXT);
CREATE TABLE Poems (id INTEGER PRIMARY KEY, title TEXT, author TEXT, dynasty TEXT, genre TEXT,
    content TEXT);

INSERT INTO Authors VALUES
 (1, '王羲之'), (2, '顏真卿'), (3, '柳公權'), (4, '歐陽詢');

INSERT INTO CharBooks VALUES
 (1, '蘭亭序', 1), (2, '快雪時晴帖', 1), (3, '祭姪文稿', 2), (4, '玄秘塔碑', 3), (5, '九成宮醴泉銘', 4);

INSERT INTO CharDatas VALUES
 ('永', 1, 1, 'sanxi/lanting&png=lanting_1-1.png'),
 ('和', 1, 1, 'sanxi/lanting&png=lanting_1-2.png'),
 ('九', 1, 1, 'sanxi/lanting&png=lanting_1-3.png'),
 ('年', 1, 1, 'sanxi/lanting&png=lanting_1-4.png'),
 ('之', 1, 1, 'sanxi/lanting&png=lanting_2-10.png'),
 ('天', 1, 1, 'sanxi/lanting&png=lanting_2-3.png'),
 ('山', 1, 1, 'sanxi/lanting&png=lanting_3-1.png'),
 ('快', 1, 2, 'sanxi/kuaixue&png=kuaixue_1-1.png'),
 ('雪', 1, 2, 'sanxi/kuaixue&png=kuaixue_1-2.png'),
 ('時', 1, 2, 'sanxi/kuaixue&png=kuaixue_1-3.png'),
 ('晴', 1, 2, 'sanxi/kuaixue&png=kuaixue_1-4.png'),
 ('之', 1, 2, 'sanxi/kuaixue&png=kuaixue_2-2.png'),
 ('天', 2, 3, 'sanxi/jizhi&png=jizhi_1-5.png'),
 ('年', 2, 3, 'sanxi/jizhi&png=jizhi_1-2.png'),
 ('月', 2, 3, 'sanxi/jizhi&png=jizhi_1-3.png'),
 ('之', 2, 3, 'sanxi/jizhi&png=jizhi_2-1.png'),
 ('山', 3, 4, 'sanxi/xuanmi&png=xuanmi_2-4.png'),
 ('玄', 3, 4, 'sanxi/xuanmi&png=xuanmi_1-1.png'),
 ('秘', 3, 4, 'sanxi/xuanmi&png=xuanmi_1-2.png'),
 ('月', 3, 4, 'sanxi/xuanmi&png=xuanmi_1-7.png'),
 ('明', 3, 4, 'sanxi/xuanmi&png=xuanmi_2-2.png'),
 ('九', 4, 5, 'sanxi/jiucheng&png=jiucheng_1-1.png'),
 ('成', 4, 5, 'sanxi/jiucheng&png=jiucheng_1-2.png'),
 ('宮', 4, 5, 'sanxi/jiucheng&png=jiucheng_1-3.png'),
 ('天', 4, 5, 'sanxi/jiucheng&png=jiucheng_3-6.png'),
 ('明', 4, 5, 'sanxi/jiucheng&png=jiucheng_2-8.png'),
 ('月', 4, 5, 'sanxi/jiucheng&png=jiucheng_2-5.png'),
 ('床', 4, 5, 'sanxi/jiucheng&png=jiucheng_4-1.png');

INSERT INTO Poems VALUES
 (1, '靜夜思', '李白', '唐', '五言絕句', '床前明月光，疑是地上霜。舉頭望明月，低頭思故鄉。'),
 (2, '春曉', '孟浩然', '唐', '五言絕句', '春眠不覺曉，處處聞啼鳥。夜來風雨聲，花落知多少。'),
 (3, '登鸛雀樓', '王之渙', '唐', '五言絕句', '白日依山盡，黃河入海流。欲窮千里目，更上一層樓。'),
 (4, '早發白帝城', '李白', '唐', '七言絕句', '朝辭白帝彩雲間，千里江陵一日還。兩岸猿聲啼不住，輕舟已過萬重山。'),
 (5, '月下獨酌', '李白', '唐', '五言古詩', '花間一壺酒，獨酌無相親。舉杯邀明月，對影成三人。'),
 (6, '黃鶴樓', '崔顥', '唐', '七言律詩', '昔人已乘黃鶴去，此地空餘黃鶴樓。黃鶴一去不復返，白雲千載空悠悠。');
