-- Stand-in for the app's server: the database schema (SQLite).
CREATE TABLE users (
    user_id INTEGER PRIMARY KEY AUTOINCREMENT,
    username TEXT NOT NULL UNIQUE,
    password_hash TEXT NOT NULL,
    email TEXT, name TEXT, company_name TEXT,
    address_main TEXT, address_secondary TEXT, wilaya_text TEXT,
    phone_main TEXT, phone_secondary TEXT, preferred_language TEXT,
    wilaya_number INTEGER, commune_id INTEGER,
    name_shared INTEGER DEFAULT 0, email_shared INTEGER DEFAULT 0, company_name_shared INTEGER DEFAULT 0,
    address_main_shared INTEGER DEFAULT 0, address_secondary_shared INTEGER DEFAULT 0,
    wilaya_number_shared INTEGER DEFAULT 0, commune_id_shared INTEGER DEFAULT 0,
    phone_main_shared INTEGER DEFAULT 0, phone_secondary_shared INTEGER DEFAULT 0,
    storefront_name TEXT DEFAULT '', store_description TEXT DEFAULT '', storefront_image TEXT
);
CREATE TABLE products (
    product_id INTEGER PRIMARY KEY AUTOINCREMENT,
    user_id INTEGER NOT NULL REFERENCES users(user_id),
    category_id INTEGER, subcategory_id INTEGER,
    product_name TEXT NOT NULL, product_description TEXT DEFAULT '',
    price REAL DEFAULT 0, quantity INTEGER DEFAULT 0,
    product_date TEXT DEFAULT (datetime('now')),
    view_count INTEGER DEFAULT 0, share_count INTEGER DEFAULT 0
);
CREATE TABLE product_images (
    picture_id INTEGER PRIMARY KEY AUTOINCREMENT,
    product_id INTEGER NOT NULL REFERENCES products(product_id),
    picture_name TEXT NOT NULL,
    is_default INTEGER DEFAULT 0,
    upload_date TEXT DEFAULT (datetime('now'))
);
CREATE TABLE votes (
    user_id INTEGER NOT NULL, product_id INTEGER NOT NULL, vote INTEGER NOT NULL,
    PRIMARY KEY (user_id, product_id)
);
CREATE TABLE categories (category_id INTEGER PRIMARY KEY, name_ar TEXT, name_fr TEXT, name_en TEXT);
CREATE TABLE subcategories (sub_category_id INTEGER PRIMARY KEY, category_id INTEGER, name_ar TEXT, name_fr TEXT, name_en TEXT);
CREATE TABLE wilayas (Wilaya_Number INTEGER PRIMARY KEY, Wilaya_Name TEXT);
CREATE TABLE communes (Commune_ID INTEGER PRIMARY KEY, Wilaya_Number INTEGER, Commune_Name TEXT);
