-- The content database shipped as src/main/assets/en/main.sqlite (Velmora, a made-up city). Build it from the repo root:
-- python3 -c "import sqlite3,os;p='src/main/assets/en/main.sqlite';os.path.exists(p) and os.remove(p);c=sqlite3.connect(p);c.executescript(open('stubs/data/main.sql').read());c.close()"
-- The stub server reads the rows below too: keep one row per line inside each INSERT.
PRAGMA user_version = 1;

-- sqlite: the content version; above 1 the extra marker columns are read, from 7 on the Yelp sync runs.
CREATE TABLE version (sqlite INTEGER);
INSERT INTO version (sqlite) VALUES
(7);

-- type_id: 4 sights and 3 museums (route pickers, history), 11 cafes (Yelp sync).
CREATE TABLE map_list (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT, map_icon TEXT, type_id INTEGER);
INSERT INTO map_list (id, map_id, map_name, map_icon, type_id) VALUES
(1, 1, 'Sights', 'http://guides.example/img/icon-sights.png', 4),
(2, 2, 'Museums', 'http://guides.example/img/icon-museums.png', 3),
(3, 3, 'Cafes', 'http://guides.example/img/icon-cafes.png', 11);

-- The maps listed first (same columns as map_list).
CREATE TABLE map_list_first (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, map_id INTEGER, map_name TEXT, map_icon TEXT, type_id INTEGER);
INSERT INTO map_list_first (id, map_id, map_name, map_icon, type_id) VALUES
(1, 1, 'Sights', 'http://guides.example/img/icon-sights.png', 4),
(2, 2, 'Museums', 'http://guides.example/img/icon-museums.png', 3);

-- A place's id is its server_id, in the server's range: FavoriteHelper copies it into user_db, whose own points count from 1.
CREATE TABLE markers (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, name NOT NULL, latitude FLOAT NOT NULL,
  longitude FLOAT NOT NULL, more_info_url, description, favorite BOOL, map_name TEXT, map_id INTEGER, recommended BOOL, user_point BOOL,
  server_id INTEGER, country, city, address, gallery, gallery_author TEXT, author TEXT, updated BOOL, tel TEXT, tel_ext TEXT, website, email,
  opening_hours, descriptionUrl TEXT, descriptionAuthor INTEGER, ratingPlus INTEGER, ratingMinus INTEGER);
INSERT INTO markers (id, icon_url, name, latitude, longitude, more_info_url, description, favorite, map_name, map_id, recommended, user_point, server_id, country, city, address, gallery, gallery_author, author, updated, tel, tel_ext, website, email, opening_hours, descriptionUrl, descriptionAuthor, ratingPlus, ratingMinus) VALUES
(1001, 'http://guides.example/img/icon-sights.png', 'Velmora Castle', 44.6231, 11.0902, 'http://guides.example/api/marker?id=1001', 'A 13th-century castle on the hill above the old town, with a walk along its walls.', 0, 'Sights', 1, 1, 0, 1001, '', 'Velmora', 'Castle Hill 1', '', '', 'Velmora Tourist Office', 0, '', '+555 0101 001', 'http://castle.velmora.example', 'castle@velmora.example', 'Mo-Su 09:00-18:00', 'http://guides.example/pages/castle.html', 1, 41, 2),
(1002, 'http://guides.example/img/icon-sights.png', 'Bell Tower', 44.6152, 11.0847, 'http://guides.example/api/marker?id=1002', 'The 52 m bell tower of Market Square; 240 steps to the top.', 0, 'Sights', 1, 0, 0, 1002, '', 'Velmora', 'Market Square 2', '', '', 'Velmora Tourist Office', 0, '', '+555 0101 002', '', '', 'Tu-Su 10:00-17:00', '', 1, 17, 1),
(1003, 'http://guides.example/img/icon-sights.png', 'Old Stone Bridge', 44.6118, 11.0795, 'http://guides.example/api/marker?id=1003', 'Five stone arches over the river Vel, built in 1602.', 0, 'Sights', 1, 0, 0, 1003, '', 'Velmora', 'River Walk', '', '', 'Velmora Tourist Office', 0, '', '', '', '', '', '', 1, 9, 0),
(1004, 'http://guides.example/img/icon-sights.png', 'Linden Park', 44.6189, 11.0741, 'http://guides.example/api/marker?id=1004', 'The city park with a lake, a bandstand and old lindens.', 0, 'Sights', 1, 0, 0, 1004, '', 'Velmora', 'Linden Avenue 20', '', '', 'Velmora Tourist Office', 0, '', '', '', '', 'Mo-Su 07:00-22:00', '', 1, 12, 0),
(1005, 'http://guides.example/img/icon-sights.png', 'Harbour Lighthouse', 44.6062, 11.0968, 'http://guides.example/api/marker?id=1005', 'The white lighthouse at the end of the harbour pier.', 0, 'Sights', 1, 1, 0, 1005, '', 'Velmora', 'Harbour Street 40', '', '', 'Velmora Tourist Office', 0, '', '+555 0101 005', '', '', 'Sa-Su 11:00-16:00', '', 1, 23, 3),
(1006, 'http://guides.example/img/icon-museums.png', 'Velmora City Museum', 44.6158, 11.0859, 'http://guides.example/api/marker?id=1006', 'The history of the city from the first harbour to today.', 0, 'Museums', 2, 1, 0, 1006, '', 'Velmora', 'Market Square 5', '', '', 'Velmora Tourist Office', 0, '', '+555 0102 006', 'http://museum.velmora.example', 'info@museum.velmora.example', 'Tu-Su 10:00-18:00', 'http://guides.example/pages/museum.html', 1, 30, 1),
(1007, 'http://guides.example/img/icon-museums.png', 'Museum of Maritime History', 44.6079, 11.0932, 'http://guides.example/api/marker?id=1007', 'Ships, maps and instruments of the Velmora sailors.', 0, 'Museums', 2, 0, 0, 1007, '', 'Velmora', 'Harbour Street 18', '', '', 'Velmora Tourist Office', 0, '', '+555 0102 007', 'http://maritime.velmora.example', '', 'We-Mo 10:00-17:00', '', 1, 14, 2),
(1008, 'http://guides.example/img/icon-museums.png', 'Old Mill Museum', 44.6204, 11.0702, 'http://guides.example/api/marker?id=1008', 'A working water mill of 1788 with a bakery.', 0, 'Museums', 2, 0, 0, 1008, '', 'Velmora', 'Old Mill Road 7', '', '', 'Velmora Tourist Office', 0, '', '+555 0102 008', '', 'mill@velmora.example', 'Sa-Su 10:00-16:00', '', 1, 8, 0),
(1009, 'http://guides.example/img/icon-museums.png', 'Gallery of Modern Art', 44.6171, 11.0803, 'http://guides.example/api/marker?id=1009', 'Painting and sculpture of the 20th and 21st centuries.', 0, 'Museums', 2, 0, 0, 1009, '', 'Velmora', 'Linden Avenue 3', '', '', 'Velmora Tourist Office', 0, '', '+555 0102 009', 'http://art.velmora.example', '', 'Tu-Su 11:00-19:00', '', 1, 11, 4),
(1010, 'http://guides.example/img/icon-cafes.png', 'Cafe Lanterna', 44.6148, 11.0862, '', 'Coffee and cakes under the arcades of Market Square.', 0, 'Cafes', 3, 0, 0, 1010, '', 'Velmora', 'Market Square 9', '', '', 'openstreetmap.org', 0, '', '+555 0103 010', '', '', 'Mo-Su 08:00-22:00', '', 1, 0, 0),
(1011, 'http://guides.example/img/icon-cafes.png', 'Mill Pond Coffee', 44.6198, 11.0716, '', 'A small roastery by the mill pond.', 0, 'Cafes', 3, 0, 0, 1011, '', 'Velmora', 'Old Mill Road 2', '', '', 'openstreetmap.org', 0, '', '+555 0103 011', '', '', 'Mo-Sa 07:30-18:00', '', 1, 0, 0),
(1012, 'http://guides.example/img/icon-cafes.png', 'Harbour Bakery Cafe', 44.6095, 11.0911, '', 'Fresh bread and fish sandwiches at the harbour.', 0, 'Cafes', 3, 0, 0, 1012, '', 'Velmora', 'Harbour Street 5', '', '', 'openstreetmap.org', 0, '', '+555 0103 012', '', '', 'Mo-Su 06:30-19:00', '', 1, 0, 0),
(1013, 'http://guides.example/img/icon-cafes.png', 'Bell Tower Tea Room', 44.6155, 11.0838, '', 'Tea and pastries at the foot of the Bell Tower.', 0, 'Cafes', 3, 0, 0, 1013, '', 'Velmora', 'Bell Tower Lane 1', '', '', 'openstreetmap.org', 0, '', '+555 0103 013', '', '', 'Tu-Su 10:00-20:00', '', 1, 0, 0);

CREATE VIRTUAL TABLE markers_virtual USING fts4 (name NOT NULL, latitude FLOAT NOT NULL, longitude FLOAT NOT NULL, server_id INTEGER, tokenize=unicode61);
INSERT INTO markers_virtual (name, latitude, longitude, server_id) SELECT name, latitude, longitude, server_id FROM markers;

CREATE TABLE author (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, authorId, author, authorUrl, license);
INSERT INTO author (id, authorId, author, authorUrl, license) VALUES
(1, '1', 'Velmora Tourist Office', 'http://guides.example/authors/1', 'Text under <a href="http://creativecommons.org/licenses/by-sa/3.0/">CC BY-SA 3.0</a>');

-- button_id of a map item is its map_id (SearchPoiAdapter and PoiSearchFragment rely on it); url is what IntentChooser passes on.
CREATE TABLE main_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, icon_url, title, type, url, buttons_order INTEGER, button_id INTEGER, updated BOOL);
INSERT INTO main_menu (id, icon_url, title, type, url, buttons_order, button_id, updated) VALUES
(1, 'http://guides.example/img/menu-sights.png', 'Sights', 'map', '1', 1, 1, 0),
(2, 'http://guides.example/img/menu-museums.png', 'Museums', 'map', '2', 2, 2, 0),
(3, 'http://guides.example/img/menu-cafes.png', 'Cafes', 'map', '3', 3, 3, 0),
(4, 'http://guides.example/img/menu-search.png', 'Search', 'search', '', 4, 104, 0),
(5, 'http://guides.example/img/menu-favorites.png', 'Favourites', 'favorites', '', 5, 105, 0),
(6, 'http://guides.example/img/menu-route.png', 'Trip planner', 'route', '', 6, 106, 0),
(7, 'http://guides.example/img/menu-flights.png', 'Flights', 'flights', '', 7, 107, 0),
(8, 'http://guides.example/img/menu-shop.png', 'Souvenir shop', 'product', 'http://guides.example/catalog/list?category=souvenirs', 8, 108, 0),
(9, 'http://guides.example/img/menu-offers.png', 'Offers', 'invitation', '', 9, 109, 0),
(10, 'http://guides.example/img/menu-about.png', 'About Velmora', 'static', 'http://guides.example/api/page?id=about&lang=en', 10, 110, 0),
(11, 'http://guides.example/img/menu-categories.png', 'Categories', 'categories_list', '', 11, 111, 0),
(12, 'http://guides.example/img/menu-web.png', 'City website', 'webview', 'http://guides.example/pages/welcome.html', 12, 112, 0),
(13, 'http://guides.example/img/menu-apps.png', 'Other guides', 'apps_relations', 'http://api.guides.example/appsRelations/api/getList/module/35561/v/1/?lang=en', 13, 113, 0),
(14, 'http://guides.example/img/menu-regions.png', 'Regions', 'easy_apps_relations', '', 14, 114, 0),
(15, 'http://guides.example/img/menu-contacts.png', 'Museum contacts', 'contact', 'http://guides.example/api/contacts?map_id=2', 15, 115, 0),
(16, 'http://guides.example/img/menu-settings.png', 'Settings', 'settings', '', 16, 116, 0);

-- The drawer hides types map, flights, favorites and others, and adds "offers" and "premium access" itself.
CREATE TABLE left_menu (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, item_name TEXT, item_type TEXT, item_url TEXT, button_id INTEGER, button_index INTEGER);
INSERT INTO left_menu (id, item_name, item_type, item_url, button_id, button_index) VALUES
(1, 'Main map', 'main', '', 201, 1),
(2, 'Sights', 'map', '1', 1, 2),
(3, 'Categories', 'categories_list', '', 202, 3),
(4, 'Trip planner', 'route', '', 203, 4),
(5, 'Favourites', 'favorites', '', 204, 5),
(6, 'Flights', 'flights', '', 205, 6),
(7, 'Souvenir shop', 'product', 'http://guides.example/catalog/list?category=souvenirs', 206, 7),
(8, 'About Velmora', 'static', 'http://guides.example/api/page?id=about&lang=en', 207, 8),
(9, 'City website', 'webview', 'http://guides.example/pages/welcome.html', 208, 9),
(10, 'Museum contacts', 'contact', 'http://guides.example/api/contacts?map_id=2', 209, 10),
(11, 'Other guides', 'apps_relations', 'http://api.guides.example/appsRelations/api/getList/module/35561/v/1/?lang=en', 210, 11),
(12, 'Regions', 'easy_apps_relations', '', 211, 12),
(13, 'Settings', 'settings', '', 212, 13);

-- Filled by the catalog's basket button.
CREATE TABLE orders (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, product_id INTEGER NOT NULL, icon_url NOT NULL, amount INTEGER, product_name, price, sent BOOL);

-- Stored addresses; an empty name shows the address instead.
CREATE TABLE addr_search (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, name TEXT, address TEXT, latitude FLOAT, longitude FLOAT, server_id INTEGER);
INSERT INTO addr_search (id, name, address, latitude, longitude, server_id) VALUES
(1, 'Town Hall', 'Market Square 1, Velmora', 44.6150, 11.0851, 2001),
(2, 'Central Station', 'Station Road 1, Velmora', 44.6040, 11.0780, 2002),
(3, 'Post Office', 'Linden Avenue 12, Velmora', 44.6180, 11.0770, 2003),
(4, '', 'Harbour Street 25, Velmora', 44.6071, 11.0950, 2004),
(5, 'Velmora Hospital', 'Orchard Street 30, Velmora', 44.6255, 11.0810, 2005),
(6, '', 'Orchard Street 8, Velmora', 44.6222, 11.0835, 2006),
(7, 'Bus Terminal', 'Station Road 15, Velmora', 44.6035, 11.0820, 2007),
(8, '', 'Old Mill Road 15, Velmora', 44.6212, 11.0688, 2008);

CREATE VIRTUAL TABLE addr_search_virtual USING fts4 (name, msa_address, latitude, longitude, server_id, tokenize=unicode61);
INSERT INTO addr_search_virtual (name, msa_address, latitude, longitude, server_id) SELECT name, address, latitude, longitude, server_id FROM addr_search;

-- Airports for the flights search (shown as "name (code)").
CREATE TABLE airport (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, code TEXT, name TEXT, city TEXT, latitude FLOAT, longitude FLOAT);
INSERT INTO airport (id, code, name, city, latitude, longitude) VALUES
(1, 'VLQ', 'Velmora Airport', 'Velmora', 44.5820, 11.1330),
(2, 'CQW', 'Carrowick International', 'Carrowick', 45.4010, 12.1020),
(3, 'SQH', 'Sundhaven Airport', 'Sundhaven', 43.7520, 10.3490),
(4, 'BQR', 'Brennmoor Airport', 'Brennmoor', 46.1030, 11.4470),
(5, 'LQB', 'Lissard Bay Airport', 'Lissard Bay', 44.1010, 12.4520);

-- Airline names by carrier code, for the flight results.
CREATE TABLE airport_name (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL UNIQUE, code TEXT, name TEXT);
INSERT INTO airport_name (id, code, name) VALUES
(1, 'QV', 'Velmora Air'),
(2, 'XC', 'Carrow Jet'),
(3, 'SH', 'Sundhaven Airways');
