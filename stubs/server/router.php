<?php
// Stand-in for the app's server: every PHP/<script>.php the app calls, on PHP 8.2 with SQLite.
// Start: php -S 127.0.0.1:8080 -t stubs/server stubs/server/router.php
// Data (the database and uploaded pictures) lives in stubs/data, made on the first request.

const LANG_COLUMNS = ['name_ar', 'name_fr', 'name_en'];

$dataDir = dirname(__DIR__) . '/data';
$path = parse_url($_SERVER['REQUEST_URI'], PHP_URL_PATH);

// Uploaded pictures, where the app loads them from.
if (preg_match('#^/(stores|product_images)/([A-Za-z0-9._-]+)$#', $path, $m)) {
    $file = "$dataDir/$m[1]/$m[2]";
    if (!is_file($file)) { http_response_code(404); return true; }
    header('Content-Type: ' . (mime_content_type($file) ?: 'application/octet-stream'));
    readfile($file);
    return true;
}
if (!preg_match('#^/PHP/([A-Za-z_]+)\.php$#', $path, $m)) {
    http_response_code(404);
    return true;
}
$script = $m[1];

function db(): PDO {
    global $dataDir;
    static $pdo = null;
    if ($pdo) return $pdo;
    foreach (['', '/stores', '/product_images'] as $sub) {
        if (!is_dir($dataDir . $sub)) mkdir($dataDir . $sub, 0777, true);
    }
    $fresh = !is_file("$dataDir/shop.db");
    $pdo = new PDO("sqlite:$dataDir/shop.db");
    $pdo->setAttribute(PDO::ATTR_ERRMODE, PDO::ERRMODE_EXCEPTION);
    $pdo->setAttribute(PDO::ATTR_DEFAULT_FETCH_MODE, PDO::FETCH_ASSOC);
    if ($fresh) {
        $pdo->exec(file_get_contents(__DIR__ . '/schema.sql'));
        $pdo->exec(file_get_contents(__DIR__ . '/seed.sql'));
    }
    return $pdo;
}

function q(string $sql, array $args = []): PDOStatement {
    $st = db()->prepare($sql);
    $st->execute($args);
    return $st;
}

function json($value): void {
    header('Content-Type: application/json; charset=utf-8');
    echo json_encode($value, JSON_UNESCAPED_UNICODE | JSON_UNESCAPED_SLASHES);
}

function param(string $name, $default = '') {
    return $_POST[$name] ?? $_GET[$name] ?? $default;
}

function jsonBody(): array {
    return json_decode(file_get_contents('php://input'), true) ?: [];
}

function langColumn(): string {
    $lang = (int) param('lang', 2);
    return LANG_COLUMNS[$lang] ?? 'name_en';
}

/** Saves picture bytes under stubs/data/<folder> and returns the new file name. */
function savePicture(string $folder, string $bytes, string $prefix): ?string {
    global $dataDir;
    if ($bytes === '') return null;
    $name = $prefix . '_' . bin2hex(random_bytes(6)) . '.jpg';
    file_put_contents("$dataDir/$folder/$name", $bytes);
    return $name;
}

function voteCounts(int $productId): array {
    $row = q('SELECT COALESCE(SUM(vote = 1), 0) AS likes, COALESCE(SUM(vote = -1), 0) AS unlikes FROM votes WHERE product_id = ?', [$productId])->fetch();
    return [(int) $row['likes'], (int) $row['unlikes']];
}

function userVote(int $userId, int $productId): int {
    $vote = q('SELECT vote FROM votes WHERE user_id = ? AND product_id = ?', [$userId, $productId])->fetchColumn();
    return $vote === false ? 0 : (int) $vote;
}

function defaultPicture(int $productId): ?string {
    $name = q('SELECT picture_name FROM product_images WHERE product_id = ? ORDER BY is_default DESC, picture_id LIMIT 1', [$productId])->fetchColumn();
    return $name === false ? null : $name;
}

/** A product as the product lists read it. */
function productRow(array $p, int $viewerId, string $imageKey, ?string $imagePrefix = ''): array {
    [$likes, $unlikes] = voteCounts((int) $p['product_id']);
    $picture = defaultPicture((int) $p['product_id']);
    return [
        'product_id' => (int) $p['product_id'], 'product_name' => $p['product_name'],
        'category_id' => (int) $p['category_id'], 'subcategory_id' => (int) $p['subcategory_id'],
        'product_description' => $p['product_description'], 'user_id' => (int) $p['user_id'],
        'quantity' => (int) $p['quantity'], 'price' => (float) $p['price'], 'product_date' => $p['product_date'],
        $imageKey => $picture === null ? '' : $imagePrefix . $picture,
        'like_count' => $likes, 'unlike_count' => $unlikes,
        'share_count' => (int) $p['share_count'], 'view_count' => (int) $p['view_count'],
        'currentUserVoteStatus' => $viewerId > 0 ? userVote($viewerId, (int) $p['product_id']) : 0,
    ];
}

function homeRow(string $order): void {
    // Home tiles load default_image_filename as it is, so it carries the whole picture address.
    $prefix = 'http://' . $_SERVER['HTTP_HOST'] . '/product_images/';
    $rows = q("SELECT p.* FROM products p LEFT JOIN votes v ON v.product_id = p.product_id
               GROUP BY p.product_id ORDER BY $order LIMIT 10")->fetchAll();
    json(['success' => true, 'products' => array_map(fn($p) => productRow($p, 0, 'default_image_filename', $prefix), $rows)]);
}

function ownsProduct(int $userId, int $productId): bool {
    return $userId > 0 && q('SELECT 1 FROM products WHERE product_id = ? AND user_id = ?', [$productId, $userId])->fetchColumn() !== false;
}

function deletePictureFile(string $name): void {
    global $dataDir;
    $file = "$dataDir/product_images/" . basename($name);
    if (is_file($file)) unlink($file);
}

function isShown(?string $value): bool {
    return $value !== null && $value !== '';
}

switch ($script) {
    // --- home rows ---
    case 'api_recommended':
        homeRow('COALESCE(SUM(v.vote), 0) DESC, p.view_count DESC, p.product_id DESC');
        break;
    case 'api_popular':
        homeRow('p.view_count + COUNT(v.vote) DESC, p.product_id DESC');
        break;
    case 'api_new_arrivals':
        homeRow('p.product_date DESC, p.product_id DESC');
        break;
    case 'api_random_explore':
        homeRow('RANDOM()');
        break;

    // --- search ---
    case 'search_api':
        $query = trim(param('query'));
        $type = param('type', 'all');
        if ($query === '') {
            json(['success' => false, 'message' => 'Please enter a search term.']);
            break;
        }
        $like = '%' . $query . '%';
        $results = ['products' => [], 'storefront' => []];
        if ($type !== 'storefront') {
            foreach (q('SELECT * FROM products WHERE product_name LIKE ? OR product_description LIKE ? ORDER BY product_id DESC', [$like, $like]) as $p) {
                $results['products'][] = ['product_id' => (int) $p['product_id'], 'product_name' => $p['product_name'],
                    'product_description' => $p['product_description'], 'owner_id' => (int) $p['user_id'],
                    'price' => (float) $p['price'], 'image_filename' => defaultPicture((int) $p['product_id']) ?? ''];
            }
        }
        if ($type !== 'products') {
            foreach (q("SELECT * FROM users WHERE storefront_name <> '' AND (storefront_name LIKE ? OR store_description LIKE ?)", [$like, $like]) as $u) {
                $results['storefront'][] = ['user_id' => (int) $u['user_id'], 'store_name' => $u['storefront_name'],
                    'storefront_image_name' => $u['storefront_image'] ?? ''];
            }
        }
        json(['success' => true, 'results' => $results]);
        break;

    // --- products ---
    case 'get_product_details':
        $productId = (int) param('product_id');
        $viewerId = (int) param('user_id');
        $p = q('SELECT p.*, u.username FROM products p JOIN users u ON u.user_id = p.user_id WHERE p.product_id = ?', [$productId])->fetch();
        if (!$p) {
            json(['error' => true, 'message' => 'Product not found.']);
            break;
        }
        q('UPDATE products SET view_count = view_count + 1 WHERE product_id = ?', [$productId]);
        [$likes, $unlikes] = voteCounts($productId);
        $images = q('SELECT picture_id, picture_name, is_default FROM product_images WHERE product_id = ? ORDER BY picture_id', [$productId])->fetchAll();
        $default = array_values(array_filter($images, fn($i) => $i['is_default']))[0] ?? null;
        json(['error' => false, 'message' => 'Product found.', 'product' => [
            'product_name' => $p['product_name'], 'product_description' => $p['product_description'],
            'price' => (float) $p['price'], 'quantity' => (int) $p['quantity'],
            'owner_id' => (int) $p['user_id'], 'owner_name' => $p['username'],
            'like_count' => $likes, 'unlike_count' => $unlikes,
            'currentUserVoteStatus' => $viewerId > 0 ? userVote($viewerId, $productId) : 0,
            'main_image_url' => $default['picture_name'] ?? ($images[0]['picture_name'] ?? ''),
            'images' => array_column($images, 'picture_name'),
            'default_picture_id' => $default ? (int) $default['picture_id'] : -1,
        ]]);
        break;

    case 'handle_product_interaction':
        $userId = (int) param('user_id');
        $productId = (int) param('product_id');
        $type = param('interaction_type');
        if ($userId <= 0 || !in_array($type, ['like', 'unlike'], true)
            || q('SELECT 1 FROM products WHERE product_id = ?', [$productId])->fetchColumn() === false) {
            json(['success' => false, 'message' => 'Invalid vote.']);
            break;
        }
        $wanted = $type === 'like' ? 1 : -1;
        // The same vote again takes it back.
        if (userVote($userId, $productId) === $wanted) {
            q('DELETE FROM votes WHERE user_id = ? AND product_id = ?', [$userId, $productId]);
        } else {
            q('INSERT OR REPLACE INTO votes (user_id, product_id, vote) VALUES (?, ?, ?)', [$userId, $productId, $wanted]);
        }
        [$likes, $unlikes] = voteCounts($productId);
        json(['success' => true, 'new_like_count' => $likes, 'new_unlike_count' => $unlikes,
            'user_vote_status' => userVote($userId, $productId), 'message' => 'Vote recorded.']);
        break;

    case 'get_user_products':
        $ownerId = (int) param('owner_id');
        $rows = q('SELECT * FROM products WHERE user_id = ? ORDER BY product_id DESC', [$ownerId])->fetchAll();
        json(['success' => true, 'message' => $rows ? '' : 'No products yet.',
            'products' => array_map(fn($p) => productRow($p, 0, 'image_filename'), $rows)]);
        break;

    case 'add_product':
        $userId = (int) param('user_id');
        $name = trim(param('product_name'));
        if ($userId <= 0 || q('SELECT 1 FROM users WHERE user_id = ?', [$userId])->fetchColumn() === false) {
            json(['error' => true, 'message' => 'Please log in to add products.']);
            break;
        }
        if ($name === '') {
            json(['error' => true, 'message' => 'Product name is required.']);
            break;
        }
        $upload = $_FILES['image'] ?? null;
        $picture = null;
        if ($upload && $upload['error'] === UPLOAD_ERR_OK) {
            $picture = savePicture('product_images', file_get_contents($upload['tmp_name']), 'product');
            if ($picture === null) {
                json(['error' => true, 'message' => 'The image could not be read.']);
                break;
            }
        } elseif (param('is_default_image') !== '1') {
            json(['error' => true, 'message' => 'Please send an image.']);
            break;
        }
        $category = (int) param('category_id') ?: null;
        $subcategory = $category ? ((int) param('subcategory_id') ?: null) : null;
        q('INSERT INTO products (user_id, category_id, subcategory_id, product_name, product_description, price, quantity)
           VALUES (?, ?, ?, ?, ?, ?, ?)', [$userId, $category, $subcategory, $name, param('description'),
            (float) param('price', 0), (int) param('quantity', 0)]);
        $productId = (int) db()->lastInsertId();
        if ($picture !== null) {
            q('INSERT INTO product_images (product_id, picture_name, is_default) VALUES (?, ?, 1)', [$productId, $picture]);
        }
        json(['error' => false, 'message' => 'Product added successfully.', 'product_id' => $productId]);
        break;

    case 'update_product':
        $body = jsonBody();
        $productId = (int) ($body['product_id'] ?? 0);
        if (!isset($body['product_name'], $body['Product_description'], $body['Price'], $body['Quantity'])
            || q('SELECT 1 FROM products WHERE product_id = ?', [$productId])->fetchColumn() === false) {
            json(['success' => false, 'message' => 'Missing or unknown product data.']);
            break;
        }
        q('UPDATE products SET product_name = ?, product_description = ?, price = ?, quantity = ? WHERE product_id = ?',
            [$body['product_name'], $body['Product_description'], (float) $body['Price'], (int) $body['Quantity'], $productId]);
        json(['success' => true, 'message' => 'Product updated successfully.']);
        break;

    case 'delete_product':
        $productId = (int) param('product_id');
        if (!ownsProduct((int) param('user_id'), $productId)) {
            json(['success' => false, 'message' => 'You can only delete your own products.']);
            break;
        }
        foreach (q('SELECT picture_name FROM product_images WHERE product_id = ?', [$productId])->fetchAll(PDO::FETCH_COLUMN) as $name) {
            deletePictureFile($name);
        }
        q('DELETE FROM product_images WHERE product_id = ?', [$productId]);
        q('DELETE FROM votes WHERE product_id = ?', [$productId]);
        q('DELETE FROM products WHERE product_id = ?', [$productId]);
        json(['success' => true, 'message' => 'Product deleted.']);
        break;

    case 'get_product_images':
        $productId = (int) param('product_id');
        $images = q('SELECT picture_id, product_id, picture_name, is_default, upload_date FROM product_images WHERE product_id = ? ORDER BY picture_id', [$productId])->fetchAll();
        foreach ($images as &$image) {
            foreach (['picture_id', 'product_id', 'is_default'] as $key) $image[$key] = (int) $image[$key];
        }
        json(['success' => true, 'message' => '', 'images' => $images]);
        break;

    case 'add_product_image':
        $productId = (int) param('product_id');
        if (!ownsProduct((int) param('user_id'), $productId)) {
            json(['success' => false, 'message' => 'You can only change your own products.']);
            break;
        }
        $picture = savePicture('product_images', base64_decode(param('image_data'), false) ?: '', 'product');
        if ($picture === null) {
            json(['success' => false, 'message' => 'The image could not be read.']);
            break;
        }
        $hasDefault = q('SELECT 1 FROM product_images WHERE product_id = ? AND is_default = 1', [$productId])->fetchColumn() !== false;
        q('INSERT INTO product_images (product_id, picture_name, is_default) VALUES (?, ?, ?)', [$productId, $picture, $hasDefault ? 0 : 1]);
        json(['success' => true, 'message' => 'Image added.']);
        break;

    case 'delete_product_image':
        $image = q('SELECT * FROM product_images WHERE picture_id = ? AND product_id = ?', [(int) param('picture_id'), (int) param('product_id')])->fetch();
        if (!$image) {
            json(['success' => false, 'message' => 'Image not found.']);
        } elseif ($image['is_default']) {
            json(['success' => false, 'message' => 'Cannot delete the default image.']);
        } else {
            q('DELETE FROM product_images WHERE picture_id = ?', [$image['picture_id']]);
            deletePictureFile($image['picture_name']);
            json(['success' => true, 'message' => 'Image deleted.']);
        }
        break;

    case 'set_default_product_image':
        $productId = (int) param('product_id');
        $pictureId = (int) param('picture_id');
        if (q('SELECT 1 FROM product_images WHERE picture_id = ? AND product_id = ?', [$pictureId, $productId])->fetchColumn() === false) {
            json(['success' => false, 'message' => 'Image not found.']);
            break;
        }
        q('UPDATE product_images SET is_default = (picture_id = ?) WHERE product_id = ?', [$pictureId, $productId]);
        json(['success' => true, 'message' => 'Default image set.']);
        break;

    case 'get_categories':
        $column = langColumn();
        json(array_map(fn($c) => ['category_id' => (int) $c['category_id'], 'category_name' => $c['name']],
            q("SELECT category_id, $column AS name FROM categories ORDER BY category_id")->fetchAll()));
        break;

    case 'get_subcategories':
        $column = langColumn();
        $rows = q("SELECT sub_category_id, $column AS name FROM subcategories WHERE category_id = ? ORDER BY sub_category_id", [(int) param('category_id')])->fetchAll();
        json(['success' => true, 'message' => $rows ? '' : 'No subcategories.',
            'subcategories' => array_map(fn($s) => ['sub_category_id' => (int) $s['sub_category_id'], 'sub_category_name' => $s['name']], $rows)]);
        break;

    // --- stores ---
    case 'get_available_stores':
        $rows = q("SELECT user_id, storefront_name, storefront_image FROM users
                   WHERE storefront_name <> '' OR user_id IN (SELECT user_id FROM products) ORDER BY user_id")->fetchAll();
        json(['success' => true, 'message' => $rows ? '' : 'No stores yet.', 'stores' => array_map(fn($u) => [
            'User_ID' => (int) $u['user_id'],
            'store_name_from_api' => $u['storefront_name'] !== '' ? $u['storefront_name'] : 'Store ' . $u['user_id'],
            'storefront_image_name' => $u['storefront_image'] ?? ''], $rows)]);
        break;

    case 'get_storefront_details':
        $u = q('SELECT * FROM users WHERE user_id = ?', [(int) param('user_id')])->fetch();
        if (!$u) {
            json(['success' => false, 'message' => 'Store not found.']);
            break;
        }
        json(['success' => true, 'message' => '', 'storefront_name' => $u['storefront_name'],
            'store_description' => $u['store_description'], 'storefront_image_url' => $u['storefront_image'],
            'owner_display_name' => $u['username'], 'owner_actual_id' => (int) $u['user_id']]);
        break;

    case 'update_storefront_image':
        $userId = (int) param('user_id');
        if ($userId <= 0 || q('SELECT 1 FROM users WHERE user_id = ?', [$userId])->fetchColumn() === false) {
            json(['success' => false, 'message' => 'Please log in first.']);
            break;
        }
        $picture = savePicture('stores', base64_decode(param('storefront_image'), false) ?: '', 'store');
        if ($picture === null) {
            json(['success' => false, 'message' => 'The image could not be read.']);
            break;
        }
        q('UPDATE users SET storefront_image = ? WHERE user_id = ?', [$picture, $userId]);
        json(['success' => true, 'message' => 'Storefront image updated.', 'image_url' => $picture]);
        break;

    case 'update_store_details':
        $userId = (int) param('user_id');
        $name = trim(param('storefront_name'));
        if ($userId <= 0 || $name === '') {
            json(['success' => false, 'message' => 'A store name is required.']);
            break;
        }
        q('UPDATE users SET storefront_name = ?, store_description = ? WHERE user_id = ?', [$name, trim(param('description')), $userId]);
        json(['success' => true, 'message' => 'Store details saved.']);
        break;

    // --- users ---
    case 'Register':
        header('Content-Type: text/plain; charset=utf-8');
        $username = trim(param('username'));
        $password = param('password');
        if ($username === '' || $password === '') {
            echo 'error: Username and password are required.';
        } elseif (q('SELECT 1 FROM users WHERE username = ?', [$username])->fetchColumn() !== false) {
            echo 'error: This username is already taken.';
        } else {
            q('INSERT INTO users (username, password_hash, email, name, company_name, address_main, address_secondary,
               wilaya_text, phone_main, phone_secondary, preferred_language) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)',
                [$username, password_hash($password, PASSWORD_DEFAULT), param('email'), param('name'), param('companyName'),
                    param('addressMain'), param('addressSecondary'), param('wilaya'), param('phoneMain'),
                    param('phoneSecondary'), param('preferredLanguage')]);
            echo 'success';
        }
        break;

    case 'Login':
        $u = q('SELECT user_id, username, password_hash FROM users WHERE username = ?', [trim(param('username'))])->fetch();
        if ($u && password_verify(param('password'), $u['password_hash'])) {
            json(['success' => true, 'user_id' => (int) $u['user_id'], 'username' => $u['username'], 'message' => 'Login successful.']);
        } else {
            json(['success' => false, 'user_id' => 0, 'username' => '', 'message' => 'Wrong username or password.']);
        }
        break;

    case 'change_password':
        $u = q('SELECT password_hash FROM users WHERE user_id = ?', [(int) param('userId')])->fetch();
        if (!$u || !password_verify(param('oldPassword'), $u['password_hash'])) {
            json(['success' => false, 'message' => 'The old password is wrong.']);
        } elseif (param('newPassword') === '') {
            json(['success' => false, 'message' => 'The new password is empty.']);
        } else {
            q('UPDATE users SET password_hash = ? WHERE user_id = ?', [password_hash(param('newPassword'), PASSWORD_DEFAULT), (int) param('userId')]);
            json(['success' => true, 'message' => 'Password changed.']);
        }
        break;

    case 'get_user_profile':
        $u = q('SELECT * FROM users WHERE user_id = ?', [(int) param('user_id')])->fetch();
        if (!$u) {
            json(['status' => 'error', 'error' => 'User not found.']);
            break;
        }
        $profile = ['status' => 'success', 'Name' => $u['name'], 'Email' => $u['email'], 'Company_Name' => $u['company_name'],
            'Address_Main' => $u['address_main'], 'Address_Secondary' => $u['address_secondary'],
            'Phone_Main' => $u['phone_main'], 'Phone_Secondary' => $u['phone_secondary'],
            'Wilaya_Number' => (int) $u['wilaya_number'], 'Commune_ID' => (int) $u['commune_id']];
        foreach (['name', 'email', 'company_name', 'address_main', 'address_secondary', 'wilaya_number', 'commune_id', 'phone_main', 'phone_secondary'] as $field) {
            $profile[$field . '_shared'] = (int) $u[$field . '_shared'];
        }
        json($profile);
        break;

    case 'save_profile_data':
        $body = jsonBody();
        $userId = (int) ($body['user_id'] ?? 0);
        if ($userId <= 0 || q('SELECT 1 FROM users WHERE user_id = ?', [$userId])->fetchColumn() === false) {
            json(['status' => 'error', 'message' => 'User not found.']);
            break;
        }
        $values = [$body['Name'] ?? '', $body['Email'] ?? '', $body['Company_Name'] ?? '', $body['Address_Main'] ?? '',
            $body['Address_Secondary'] ?? '', $body['Phone_Main'] ?? '', $body['Phone_Secondary'] ?? '',
            $body['Wilaya_Number'] ?? null, $body['Commune_ID'] ?? null];
        foreach (['name', 'email', 'company_name', 'address_main', 'address_secondary', 'wilaya_number', 'commune_id', 'phone_main', 'phone_secondary'] as $field) {
            $values[] = (int) ($body[$field . '_shared'] ?? 0);
        }
        $values[] = $userId;
        q('UPDATE users SET name = ?, email = ?, company_name = ?, address_main = ?, address_secondary = ?, phone_main = ?,
           phone_secondary = ?, wilaya_number = ?, commune_id = ?, name_shared = ?, email_shared = ?, company_name_shared = ?,
           address_main_shared = ?, address_secondary_shared = ?, wilaya_number_shared = ?, commune_id_shared = ?,
           phone_main_shared = ?, phone_secondary_shared = ? WHERE user_id = ?', $values);
        json(['status' => 'success', 'message' => 'Profile saved.']);
        break;

    case 'get_wilayas':
        json(array_map(fn($w) => ['Wilaya_Number' => (int) $w['Wilaya_Number'], 'Wilaya_Name' => $w['Wilaya_Name']],
            q('SELECT * FROM wilayas ORDER BY Wilaya_Number')->fetchAll()));
        break;

    case 'get_communes':
        $rows = q('SELECT Commune_ID, Commune_Name FROM communes WHERE Wilaya_Number = ? ORDER BY Commune_ID', [(int) param('wilaya_number')])->fetchAll();
        json(['success' => (bool) $rows, 'message' => $rows ? '' : 'No communes for this wilaya.',
            'communes' => array_map(fn($c) => ['Commune_ID' => (int) $c['Commune_ID'], 'Commune_Name' => $c['Commune_Name']], $rows)]);
        break;

    case 'get_shared_user_info':
        $u = q('SELECT u.*, w.Wilaya_Name, c.Commune_Name FROM users u LEFT JOIN wilayas w ON w.Wilaya_Number = u.wilaya_number
                LEFT JOIN communes c ON c.Commune_ID = u.commune_id WHERE u.user_id = ?', [(int) param('user_id')])->fetch();
        if (!$u) {
            json(['status' => 'error', 'message' => 'User not found.']);
            break;
        }
        // Only what the owner chose to share leaves the server.
        $shared = ['Username' => $u['username']];
        foreach (['Name' => ['name', 'name'], 'Email' => ['email', 'email'], 'Company_Name' => ['company_name', 'company_name'],
                     'Address_Main' => ['address_main', 'address_main'], 'Address_Secondary' => ['address_secondary', 'address_secondary'],
                     'Phone_Main' => ['phone_main', 'phone_main'], 'Phone_Secondary' => ['phone_secondary', 'phone_secondary'],
                     'Wilaya_Name' => ['Wilaya_Name', 'wilaya_number'], 'Commune_Name' => ['Commune_Name', 'commune_id']] as $key => [$column, $flag]) {
            $shared[$key] = $u[$flag . '_shared'] && isShown($u[$column]) ? $u[$column] : 'Not Shared';
        }
        json(['status' => 'success', 'message' => '', 'shared_data' => $shared]);
        break;

    default:
        http_response_code(404);
        json(['success' => false, 'message' => "Unknown script $script."]);
}
return true;
