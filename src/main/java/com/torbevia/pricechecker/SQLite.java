/*
 * Looks up a product by one column value across a list of SQLite files and returns the result as a
 * JSON string. Files are tried in array order; the first one with a matching row wins, and its
 * columns except _pricechecker_id_ go into a "product" object with "result" 0. If no file matches,
 * or each attempt throws, the answer is "result" 1 with a localized message.
 */
package com.torbevia.pricechecker;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SQLite extends SQLiteOpenHelper {

    public SQLite(Context context, String dbName) {
        // Schema version is fixed at 1, and onCreate and onUpgrade are empty, so this helper only
        // reads tables that already exist.
        super(context, dbName, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * функция получения тела запроса с информацией о товаре на основе barcode
     * @param barcode - штрих-код искомого товара
     * @return тело запроса
     */
    public static String getProductInfo(Context context, File[] databases, String fieldName, String barcode) {
        for (File file : databases) {
            String dbFileName = file.getAbsolutePath();
            // try-with-resources closes the cursor, the database and the helper for each file
            // before the next one is opened.
            try (SQLite sqLite = new SQLite(context, dbFileName);
                 SQLiteDatabase database = sqLite.getReadableDatabase();
                 Cursor cursor = database.rawQuery("select * from products where " + fieldName + " = ?", new String[] {barcode})) {

                // Only the first matching row is used; further rows with the same value are
                // ignored.
                if (cursor.moveToFirst()) {
                    String[] columnNames = cursor.getColumnNames();
                    List<Tuple2<String, String>> product = new ArrayList<>();
                    JsonObject jsonProduct = new JsonObject();

                    for (String field : columnNames) {
                        if (!field.equals("_pricechecker_id_")) {
                            int columnIndex = cursor.getColumnIndex(field);
                            // Every column is read as text through getString, whatever its type.
                            String value = cursor.getString(columnIndex);
                            product.add(new Tuple2<>(field, value));
                        }
                    }

                    // формируем json - ответ сервера
                    JsonObject json = new JsonObject();
                    json.addProperty("result", 0);
                    json.addProperty("message", "");

                    for (int productItem = 0; productItem < product.size(); productItem++) {
                        Tuple2<String, String> item = product.get(productItem);
                        jsonProduct.addProperty(item.value1, item.value2);
                    }

                    json.add("product", jsonProduct);
                    Gson gson = new Gson();
                    return gson.toJson(json);
                }
            }
            catch (Exception e) {
                // A failing file (for example one with no products table) is logged and the loop
                // goes on to the next file.
                EventLogger.error(e.getMessage());
            }
        }

        // если мы здесь, то товар не найден
        JsonObject json = new JsonObject();
        json.addProperty("result", 1);
        json.addProperty("message", context.getString(R.string.sqlite_product_not_found));
        Gson gson = new Gson();
        return gson.toJson(json);
    }
}
