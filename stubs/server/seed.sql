-- Stand-in for the app's server: reference data the app reads and never writes.
INSERT INTO categories VALUES
 (1, 'ملابس', 'Vêtements', 'Clothing'),
 (2, 'إلكترونيات', 'Électronique', 'Electronics'),
 (3, 'المنزل', 'Maison', 'Home'),
 (4, 'طعام', 'Alimentation', 'Food');
INSERT INTO subcategories VALUES
 (1, 1, 'رجال', 'Homme', 'Men'), (2, 1, 'نساء', 'Femme', 'Women'), (3, 1, 'أطفال', 'Enfants', 'Children'),
 (4, 2, 'هواتف', 'Téléphones', 'Phones'), (5, 2, 'حواسيب', 'Ordinateurs', 'Computers'),
 (6, 3, 'أثاث', 'Meubles', 'Furniture'), (7, 3, 'مطبخ', 'Cuisine', 'Kitchen'),
 (8, 4, 'حلويات', 'Pâtisserie', 'Pastry'), (9, 4, 'توابل', 'Épices', 'Spices');
INSERT INTO wilayas VALUES (9, 'Blida'), (15, 'Tizi Ouzou'), (16, 'Alger'), (25, 'Constantine'), (31, 'Oran');
INSERT INTO communes VALUES
 (901, 9, 'Blida'), (902, 9, 'Boufarik'),
 (1501, 15, 'Tizi Ouzou'), (1502, 15, 'Azazga'),
 (1601, 16, 'Alger Centre'), (1602, 16, 'Bab El Oued'), (1603, 16, 'Hussein Dey'),
 (2501, 25, 'Constantine'), (2502, 25, 'El Khroub'),
 (3101, 31, 'Oran'), (3102, 31, 'Bir El Djir');
