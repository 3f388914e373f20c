package com.ibm.agent.soliddb.samples.konakart;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.Properties;

/*
 * Prepares a set of queries taken from the KonaKart shop application.
 * All selects are prepared statements, so the database cannot optimize
 * them for the actual parameter values.
 */
public class Reader {
	/**
	 * These are the accepted values of databaseType. Any other value makes initDatabase leave
	 * driver null and makes limitRows apply no limit.
	 */
	private static final int DATABASE_DB2 = 1;
	private static final int DATABASE_SOLID = 2;
	private static final int DATABASE_MYSQL = 3;
	
	/**
	 * limitRows reads this while the constructor prepares its statements. Changing it afterwards
	 * does not alter statements that are already prepared, only Readers built later.
	 */
	private static int databaseType = DATABASE_DB2;
	
	private static boolean autocommit = false;
	private static String driver;
	private static String KK_IF;
	private static String customers_basket_attribute;

	/**
	 * This must run before a Reader is constructed. The constructor splices
	 * customers_basket_attribute and KK_IF into SQL text and needs the driver class loaded for
	 * getConnection. Only DB2 uses the singular table name customers_basket_attribute. The other
	 * two databases use customers_basket_attributes. If databaseType matches no case, driver stays
	 * null and Class.forName throws NullPointerException.
	 */
	private static void initDatabase() throws ClassNotFoundException {
		switch (databaseType) {
		case DATABASE_DB2:
			driver = "com.ibm.db2.jcc.DB2Driver";
			customers_basket_attribute = "customers_basket_attribute";
			KK_IF = "products.products_price";
			break;
		case DATABASE_SOLID:
			driver = "solid.jdbc.SolidDriver";
			customers_basket_attribute = "customers_basket_attributes";
			KK_IF = "products.products_price";
			break;
		case DATABASE_MYSQL:
			driver = "com.mysql.jdbc.Driver";
			customers_basket_attribute = "customers_basket_attributes";
			KK_IF = "products.products_price";
			break;
		}
		// This loads the driver class so DriverManager can hand out connections for its URLs. It
		// has to happen before the constructor calls getConnection.
		Class.forName(driver);
	}

	/**
	 * Restricts the statement to at most n rows, in the dialect of the
	 * configured database.
	 * 
	 * @param sql
	 * @param n
	 * @return sql adjusted; unchanged for an unknown database type.
	 */
	private static String limitRows(String sql, int n) {
		// This starts from the unchanged text, so an unknown databaseType returns sql as it was.
		// The statement then returns all rows.
		String sql2 = sql;
		switch (databaseType) {		
		case DATABASE_DB2:
			sql2 = "SELECT B.* FROM "
					+ "( SELECT A.*, row_number() over() "
					+ "AS TORQUE\u0024ROWNUM FROM ( " + sql + " ) A "
					+ " ) B WHERE B.TORQUE\u0024ROWNUM <= " + n;
			break;
		case DATABASE_SOLID:
			// For example, "SELECT x FROM t" with n = 10 becomes "SELECT x FROM t LIMIT 10". The
			// LIMIT goes after any ORDER BY already in sql.
			sql2 = sql + " LIMIT " + n;
			break;
		case DATABASE_MYSQL:
			// Same rule as SOLID: " LIMIT n" is appended after the statement's own ORDER BY.
			sql2 = sql + " LIMIT " + n;
			break;
		default:
			// The notice is printed once per call, and the SQL is prepared without any row limit.
			System.out.println("Note: limit isn't applied");
		}
		return sql2;
	}

	private final Connection con;

	/**
	 * Every statement the constructor prepares goes here, and a statement's index is its position
	 * in the sequence below, counting from 0. The constructor fills 91 of the 100 slots. Inserting
	 * or removing a prepare shifts the index of every later statement. Preparing past slot 99
	 * would throw ArrayIndexOutOfBoundsException before the final commit.
	 */
	private final PreparedStatement[] psts = new PreparedStatement[100];

	public Reader(String url, String userName, String pass) throws SQLException {
		con = DriverManager.getConnection(url, userName, pass);
		
		// With autocommit off, the prepares below run inside one transaction that the commit at
		// the end of the constructor closes.
		con.setAutoCommit(autocommit);
		int p = 0;
		// This selects every basket row of one customer. The only parameter is the customer id.
		psts[p++] = con
				.prepareStatement("SELECT * FROM customers_basket WHERE customers_id=?");
		// The table name comes from customers_basket_attribute and differs between DB2 and the
		// other databases. It takes one parameter, the customer id.
		psts[p++] = con.prepareStatement("SELECT * FROM "
				+ customers_basket_attribute + " WHERE customers_id=?");
		// The parameters are language, then product id.
		psts[p++] = con
				.prepareStatement("SELECT * FROM products_description WHERE language_id=? AND products_id=?");
		// This returns the single latest modification time across categories, with no parameters.
		// Where NULLs fall under DESC differs between these databases, so a NULL last_modified may
		// or may not come first.
		psts[p++] = con.prepareStatement(limitRows("SELECT" +
				" categories.last_modified FROM" +
				" categories ORDER BY" +
				" categories.last_modified DESC", 1));
		// The LEFT JOINs keep products that have no special or no manufacturer, with NULLs in
		// those columns. A product with several different specials rows appears once per distinct
		// row. At most the 10 newest products are returned.
		psts[p++] = con
				.prepareStatement(limitRows( // only 1 parameter. LANGUAGE_ID
						"SELECT"
								+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
								+ " products.products_date_available, products.products_id,"
								+ " products.products_image, products.products_image2,"
								+ " products.products_image3, products.products_image4,"
								+ " products.products_model, products.products_price,"
								+ " products.products_price_1, products.products_price_2,"
								+ " products.products_price_3, products.products_ordered,"
								+ " products.products_quantity, products.products_status,"
								+ " products.products_invisible, products.products_weight,"
								+ " products.products_tax_class_id, products.products_sku,"
								+ " products.products_type, products.products_file_path,"
								+ " products.products_content_type, products.custom1,"
								+ " products.custom2, products.custom3, products.custom4,"
								+ " products.custom5, manufacturers.manufacturers_name,"
								+ " manufacturers.manufacturers_id, products_description.products_name,"
								+ " products_description.products_url,"
								+ " products_description.products_viewed"
								+ " FROM products"
								+ " LEFT JOIN specials ON products.products_id=specials.products_id"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?"
								+ " AND products.products_invisible=0"
								+ " AND products.products_status<>0" + " ORDER BY"
								+ " products.products_date_added DESC",
						10));
		// Exactly three category ids must be bound after the language, because a prepared IN list
		// has a fixed length. Sibling statements follow for six and eight ids. The limit is 9
		// rows, newest first by products_date_added.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"  
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed"
						+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id IN (?,?,?)"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0" + " ORDER BY"
						+ " products.products_date_added DESC",
				9));
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"  
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed"
						+ " FROM products_to_categories INNER JOIN products ON "
						+ "products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id IN (?,?,?,?,?,?)"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0" 
						+ " ORDER BY"
						+ " products.products_date_added DESC",
				9));
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"  
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed"
						+ " FROM products_to_categories INNER JOIN products ON "
						+ "products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id IN (?,?,?,?,?,?,?,?)"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " ORDER BY"
						+ " products.products_date_added DESC",
				9)); 
		
		// parameters: language, category, manufacturer, then the tag ids
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF
						+ " as KK01" + " FROM kk_tag_to_product"
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?) )"
						+ "  ORDER BY KK01 ASC", 21));
		// This has the same shape as the single-tag statement, with two tag ids bound after
		// language, category and manufacturer. A product needs only one of the listed tags to
		// match.
		psts[p++] = con.prepareStatement(limitRows(
		"SELECT"
				+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
				+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
				+ " products.products_image3, products.products_image4,"
				+ " products.products_model, products.products_price, products.products_price_1,"
				+ " products.products_price_2, products.products_price_3,"
				+ " products.products_ordered, products.products_quantity,"
				+ " products.products_status, products.products_invisible,"
				+ " products.products_weight, products.products_tax_class_id,"
				+ " products.products_sku, products.products_type,"
				+ " products.products_file_path, products.products_content_type,"
				+ " products.custom1, products.custom2, products.custom3,"
				+ " products.custom4, products.custom5,"
				+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
				+ " products_description.products_name, products_description.products_url,"
				+ " products_description.products_viewed, " + KK_IF + " as KK01"
				+ " FROM kk_tag_to_product INNER JOIN products ON "
				+ "kk_tag_to_product.products_id=products.products_id"
				+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
				+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
				+ " manufacturers, products_description" 
				+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
				+ " AND products.products_id=products_description.products_id"
				+ " AND products_description.language_id=?"
				+ " AND products_to_categories.categories_id=?"
				+ " AND manufacturers.manufacturers_id=?"
				+ " AND products.products_invisible=0"
				+ " AND products.products_status<>0"
				+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?) )"
				+ "  ORDER BY KK01 ASC", 21));
		// Three tag ids follow language, category and manufacturer. Any one of them is enough for
		// a product to match.
		psts[p++] = con.prepareStatement(limitRows(
		"SELECT"
				+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
				+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
				+ " products.products_image3, products.products_image4,"
				+ " products.products_model, products.products_price, products.products_price_1,"
				+ " products.products_price_2, products.products_price_3,"
				+ " products.products_ordered, products.products_quantity,"
				+ " products.products_status, products.products_invisible,"
				+ " products.products_weight, products.products_tax_class_id,"
				+ " products.products_sku, products.products_type,"
				+ " products.products_file_path, products.products_content_type,"
				+ " products.custom1, products.custom2, products.custom3,"
				+ " products.custom4, products.custom5,"
				+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
				+ " products_description.products_name, products_description.products_url,"
				+ " products_description.products_viewed, " + KK_IF + " as KK01"
				+ " FROM kk_tag_to_product INNER JOIN products ON "
				+ "kk_tag_to_product.products_id=products.products_id"
				+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
				+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
				+ " manufacturers, products_description" 
				+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
				+ " AND products.products_id=products_description.products_id"
				+ " AND products_description.language_id=?"
				+ " AND products_to_categories.categories_id=?"
				+ " AND manufacturers.manufacturers_id=?"
				+ " AND products.products_invisible=0"
				+ " AND products.products_status<>0"
				+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?) )"
				+ "  ORDER BY KK01 ASC", 21));
		// Four tag ids follow language, category and manufacturer. Any one of them is enough for a
		// product to match.
		psts[p++] = con.prepareStatement(limitRows(
		"SELECT"
				+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
				+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
				+ " products.products_image3, products.products_image4,"
				+ " products.products_model, products.products_price, products.products_price_1,"
				+ " products.products_price_2, products.products_price_3,"
				+ " products.products_ordered, products.products_quantity,"
				+ " products.products_status, products.products_invisible,"
				+ " products.products_weight, products.products_tax_class_id,"
				+ " products.products_sku, products.products_type,"
				+ " products.products_file_path, products.products_content_type,"
				+ " products.custom1, products.custom2, products.custom3,"
				+ " products.custom4, products.custom5,"
				+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
				+ " products_description.products_name, products_description.products_url,"
				+ " products_description.products_viewed, " + KK_IF + " as KK01"
				+ " FROM kk_tag_to_product INNER JOIN products ON "
				+ "kk_tag_to_product.products_id=products.products_id"
				+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
				+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
				+ " manufacturers, products_description" 
				+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
				+ " AND products.products_id=products_description.products_id"
				+ " AND products_description.language_id=?"
				+ " AND products_to_categories.categories_id=?"
				+ " AND manufacturers.manufacturers_id=?"
				+ " AND products.products_invisible=0"
				+ " AND products.products_status<>0"
				+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?) )"
				+ "  ORDER BY KK01 ASC", 21));
		// Five tag ids follow language, category and manufacturer. Any one of them is enough for a
		// product to match.
		psts[p++] = con.prepareStatement(limitRows(
		"SELECT"
				+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
				+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
				+ " products.products_image3, products.products_image4,"
				+ " products.products_model, products.products_price, products.products_price_1,"
				+ " products.products_price_2, products.products_price_3,"
				+ " products.products_ordered, products.products_quantity,"
				+ " products.products_status, products.products_invisible,"
				+ " products.products_weight, products.products_tax_class_id,"
				+ " products.products_sku, products.products_type,"
				+ " products.products_file_path, products.products_content_type,"
				+ " products.custom1, products.custom2, products.custom3,"
				+ " products.custom4, products.custom5,"
				+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
				+ " products_description.products_name, products_description.products_url,"
				+ " products_description.products_viewed, " + KK_IF + " as KK01"
				+ " FROM kk_tag_to_product INNER JOIN products ON "
				+ "kk_tag_to_product.products_id=products.products_id"
				+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
				+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
				+ " manufacturers, products_description" 
				+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
				+ " AND products.products_id=products_description.products_id"
				+ " AND products_description.language_id=?"
				+ " AND products_to_categories.categories_id=?"
				+ " AND manufacturers.manufacturers_id=?"
				+ " AND products.products_invisible=0"
				+ " AND products.products_status<>0"
				+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?,?) )"
				+ "  ORDER BY KK01 ASC", 21));
		
		// A product qualifies only if it has at least one tag from the first list (t1) and also at
		// least one tag from the second list (t2). For example, with t1 in (a,b,c,d,e) and t2 in
		// (f), a product tagged b and f matches, but a product tagged only b does not. Bind order
		// is language, category, manufacturer, the five t1 ids, then the t2 id.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?,?,?)  and t2.tag_id in (?) )"
						+ "  ORDER BY KK01 ASC", 21));
		
		// A product must carry one of the five t1 tags and one of the two t2 tags. That is 3 + 5 +
		// 2 = 10 parameters in that order.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?,?,?)  and t2.tag_id in (?,?) )"
						+ "  ORDER BY KK01 ASC", 21));
		
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?) )"
						+ "  ORDER BY KK01 ASC", 21));

		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?) )"
						+ "  ORDER BY KK01 ASC", 21));

		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?) )"
						+ "  ORDER BY KK01 ASC", 21));
		
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?) )"
						+ "  ORDER BY KK01 ASC", 21));
		
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?,?) )"
						+ "  ORDER BY KK01 ASC", 21));

		// A product must carry one of the three t1 tags and also the single t2 tag. That is 3 + 3
		// + 1 = 7 parameters.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?)  and t2.tag_id in (?) )"
						+ "  ORDER BY KK01 ASC", 21));

		// A product must carry one of the three t1 tags and one of the two t2 tags. That is 3 + 3
		// + 2 = 8 parameters.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM kk_tag_to_product INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?"
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?)  and t2.tag_id in (?,?) )"
						+ "  ORDER BY KK01 ASC", 21));
		
		// There are five parameters: the language, then four LIKE patterns for name, manufacturer
		// name, model and description, in that order. Patterns are bound as given, so the caller
		// supplies any wildcards. For example, "%shirt%" matches any name containing "shirt".
		// Whether the match ignores case depends on the database collation.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM products"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND (((products_description.products_name LIKE ? OR manufacturers.manufacturers_name LIKE ?) OR products.products_model LIKE ?) OR products_description.products_description LIKE ?)"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0" + " ORDER BY KK01 ASC"
			, 21));

		// This is the same search without the description. That leaves four parameters: the
		// language, then patterns for name, manufacturer name and model.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM products"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND ((products_description.products_name LIKE ? OR manufacturers.manufacturers_name LIKE ?) OR products.products_model LIKE ?)"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0" + " ORDER BY KK01 ASC"
			, 21));

		// Two product ids follow the language. DISTINCT over the specials join can still return
		// more than one row per product, and the limit of 100 bounds that.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM products"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND products.products_id IN (?,?)"
						+ " ORDER BY KK01 ASC"
			, 100)); 

		// parameters: language, category
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM products_to_categories INNER JOIN products ON "
						+ "products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id"
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " ORDER BY KK01 ASC", 21));

		// parameters: language, category, manufacturer
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added,"
						+ " products.products_date_available, products.products_id, products.products_image, products.products_image2,"
						+ " products.products_image3, products.products_image4,"
						+ " products.products_model, products.products_price, products.products_price_1,"
						+ " products.products_price_2, products.products_price_3,"
						+ " products.products_ordered, products.products_quantity,"
						+ " products.products_status, products.products_invisible,"
						+ " products.products_weight, products.products_tax_class_id,"
						+ " products.products_sku, products.products_type,"
						+ " products.products_file_path, products.products_content_type,"
						+ " products.custom1, products.custom2, products.custom3,"
						+ " products.custom4, products.custom5,"
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
						+ " products_description.products_name, products_description.products_url,"
						+ " products_description.products_viewed, " + KK_IF + " as KK01"
						+ " FROM products_to_categories INNER JOIN products ON "
						+ "products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0" + " ORDER BY KK01 ASC"
			, 21));
		// This returns the latest date_added among tag assignments, with no parameters.
		psts[p++] = con.prepareStatement(limitRows(
				"SELECT"
						+ " kk_tag_to_product.date_added"
						+ " FROM kk_tag_to_product"
						+ " ORDER BY kk_tag_to_product.date_added DESC", 1));
		// The comma join to specials makes it an inner join, so only products with a special row
		// appear. That differs from the LEFT JOIN product lists. The parameters are the language,
		// then a Timestamp for expires_date. Only specials expiring after that instant are
		// returned.
		psts[p++] = con
				.prepareStatement(limitRows( // only 2 parameters.
						"SELECT"
								+ " products.products_date_added, products.products_date_available, products.products_id,"
								+ " products.products_image, products.products_image2,"
								+ " products.products_image3, products.products_image4,"
								+ " products.products_model, products.products_price,"
								+ " products.products_price_1, products.products_price_2,"
								+ " products.products_price_3, products.products_ordered,"
								+ " products.products_quantity, products.products_status,"
								+ " products.products_invisible, products.products_weight,"
								+ " products.products_tax_class_id, products.products_sku,"
								+ " products.products_type, products.products_file_path,"
								+ " products.products_content_type, products.custom1,"
								+ " products.custom2, products.custom3, products.custom4,"
								+ " products.custom5, manufacturers.manufacturers_name,"
								+ " manufacturers.manufacturers_id, products_description.products_name,"
								+ " products_description.products_url, products_description.products_viewed,"
								+ " specials.specials_new_products_price, specials.status, specials.expires_date"
								+ " FROM products"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
								+ " products_description," 
								+ " specials"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products.products_id=specials.products_id"
								+ " AND products_description.language_id=?"
								+ " AND specials.status<>0"
								+ " AND products.products_invisible=0"
								+ " AND specials.expires_date>?"
								+ " AND products.products_status<>0" + " ORDER BY"
								+ " products.products_date_added DESC",
						10));
		// Only products with products_ordered above 0 qualify, with the most ordered first. Ties
		// are broken by name, ignoring case. The UPPER column is returned as a trailing extra
		// column.
		psts[p++] = con
				.prepareStatement(limitRows( // only 1 parameter.
						"SELECT"
								+ " products.products_date_added, products.products_date_available, products.products_id,"
								+ " products.products_image, products.products_image2,"
								+ " products.products_image3, products.products_image4,"
								+ " products.products_model, products.products_price,"
								+ " products.products_price_1, products.products_price_2,"
								+ " products.products_price_3, products.products_ordered,"
								+ " products.products_quantity, products.products_status,"
								+ " products.products_invisible, products.products_weight,"
								+ " products.products_tax_class_id, products.products_sku,"
								+ " products.products_type, products.products_file_path,"
								+ " products.products_content_type, products.custom1,"
								+ " products.custom2, products.custom3, products.custom4,"
								+ " products.custom5, manufacturers.manufacturers_name,"
								+ " manufacturers.manufacturers_id, products_description.products_name,"
								+ " products_description.products_url, products_description.products_viewed,"
								+ " UPPER(products_description.products_name)" 
								+ " FROM products"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
								+ " products_description" 
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?"
								+ " AND products.products_invisible=0"
								+ " AND products.products_status<>0"
								+ " AND products.products_ordered>0" + " ORDER BY"
								+ " products.products_ordered DESC,"
								+ " UPPER(products_description.products_name) ASC",
						10));
		// The parameter order differs from the other product queries: category id, the same
		// category id again for parent_id, and the language last. With no DISTINCT, a product
		// linked both to the category and to one of its children comes back once per link.
		psts[p++] = con
				.prepareStatement(limitRows( // only 3 parameters.
						"SELECT"
								+ " products.products_date_added, products.products_date_available,"
								+ " products.products_id, products.products_image, products.products_image2,"
								+ " products.products_image3, products.products_image4,"
								+ " products.products_model, products.products_price,"
								+ " products.products_price_1, products.products_price_2,"
								+ " products.products_price_3, products.products_ordered,"
								+ " products.products_quantity, products.products_status,"
								+ " products.products_invisible, products.products_weight,"
								+ " products.products_tax_class_id, products.products_sku,"
								+ " products.products_type, products.products_file_path,"
								+ " products.products_content_type, products.custom1,"
								+ " products.custom2, products.custom3, products.custom4,"
								+ " products.custom5, manufacturers.manufacturers_name,"
								+ " manufacturers.manufacturers_id, products_description.products_name,"
								+ " products_description.products_url, products_description.products_viewed,"
								+ " UPPER(products_description.products_name)" 
								+ " FROM products"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
								+ " products_description,"
								+ " products_to_categories,"
								+ " categories" 
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products.products_id=products_to_categories.products_id"
								+ " AND products_to_categories.categories_id=categories.categories_id"
								+ " AND (categories.categories_id=? OR categories.parent_id=?)"
								+ " AND products_description.language_id=?" 
								+ " AND products.products_invisible=0"
								+ " AND products.products_status<>0"
								+ " AND products.products_ordered>0" + " ORDER BY"
								+ " products.products_ordered DESC,"
								+ " UPPER(products_description.products_name) ASC",
						10));

		// This finds products bought in the same orders as a given product. The first parameter is
		// the product to leave out and the second is the product whose orders are searched. Both
		// are normally the same id. GROUP BY returns each product once. With no ORDER BY, which 6
		// products survive the limit is up to the database.
		psts[p++] = con
				.prepareStatement(limitRows( // two parameters.
						"SELECT products.products_id FROM"
						+ " orders_products opa, orders_products opb, products, orders"
						+ " WHERE opa.ORDERS_ID=opb.ORDERS_ID"
						+ " AND opb.PRODUCTS_ID=products.products_id"
						+ " AND opb.ORDERS_ID=orders.orders_id"
						+ " AND opb.PRODUCTS_ID<>?" 
						+ " AND opa.PRODUCTS_ID=?" 
						+ " AND products.products_status=1"
						+ " GROUP BY products.products_id"
						, 6));
		// The only parameter is the source product id. At most 100 related-product links are
		// returned, in no fixed order.
		psts[p++] = con
				.prepareStatement(limitRows( // one parameter 
						"SELECT"
						+ " products_to_products.id_to, products_to_products.relation_type" 
						+ " FROM products_to_products WHERE products_to_products.id_from=?", 100));
		// The parameters are the source product id, then the relation type.
		psts[p++] = con
				.prepareStatement(limitRows( // two parameter
						"SELECT"
								+ " products_to_products.id_to, products_to_products.relation_type,"
								+ " products_to_products.products_options, products_to_products.products_quantity"
								+ " FROM products_to_products WHERE products_to_products.id_from=?"
								+ " AND products_to_products.relation_type=?", 100));
		// There are no parameters. Each review appears once per language it has a description in,
		// so the 10 rows may cover fewer than 10 reviews.
		psts[p++] = con
				.prepareStatement(limitRows(
						"SELECT"
								+ " reviews.reviews_id, reviews.customers_name, reviews.customers_id,"
								+ " reviews.date_added, reviews.reviews_rating,"
								+ " reviews.reviews_read, reviews.products_id, reviews.custom1,"
								+ " reviews.custom2, reviews.custom3, reviews_description.reviews_text,"
								+ " reviews_description.languages_id, languages.name" 
								+ " FROM reviews, reviews_description, languages"
								+ " WHERE reviews.reviews_id=reviews_description.reviews_id"
								+ " AND reviews_description.languages_id=languages.languages_id"
								+ " ORDER BY reviews.date_added DESC", 10));
		// The parameters are language, then parent category id. There is no row limit. Rows are
		// ordered by sort_order, then by name ignoring case, and the UPPER column is returned as
		// an extra trailing column.
		psts[p++] = con.prepareStatement(
				"SELECT"
						+ " categories.categories_id, categories.categories_image," 
						+ " categories.parent_id, categories.sort_order,"
						+ " categories.custom1, categories.custom2, categories.custom3,"
						+ " categories_description.categories_name,"
						+ " UPPER(categories_description.categories_name)"
						+ " FROM categories, categories_description, languages"
						+ " WHERE categories.categories_id=categories_description.categories_id"
						+ " AND categories_description.language_id=languages.languages_id"
						+ " AND languages.languages_id=?" // language id
						+ " AND categories.parent_id=?" // parent category id
						+ " ORDER BY categories.sort_order ASC,"
						+ " UPPER(categories_description.categories_name) ASC");
		
		// This looks up a single setting by its configuration_key.
		psts[p++] = con
				.prepareStatement("SELECT configuration.configuration_id, configuration.configuration_key,"
						+ " configuration.configuration_value,"
						+ " configuration.last_modified FROM configuration"
						+ " WHERE configuration.configuration_key=?");
		// This returns every configuration row, with no parameters.
		psts[p++] = con
				.prepareStatement("SELECT configuration.configuration_id, configuration.configuration_key,"
						+ " configuration.configuration_value,"
						+ " configuration.last_modified"
						+ " FROM configuration");
		
		// There are no parameters. Only rows whose products_id exceeds -1 are counted.
		psts[p++] = con
				.prepareStatement(
						"SELECT " 
						+ "COUNT(*) "
						+ "FROM kk_tag_to_product "
						 + "WHERE "
						 + "kk_tag_to_product.products_id>-1");
		// This counts how many products carry one tag. The only parameter is the tag id.
		psts[p++] = con
				.prepareStatement(
						"SELECT"
						+ " COUNT(*)"
						+ " FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=?"
						);
		
		// This counts the rows of the specials list without its limit of 10. Bind the same two
		// values in the same order: language, then the expiry cut-off Timestamp.
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(*) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, specials"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products.products_id=specials.products_id"
								+ " AND products_description.language_id=?"
								+ " AND specials.status<>0"
								+ " AND products.products_invisible=0"
								+ " AND specials.expires_date>?"
								+ " AND products.products_status<>0"
						);
		
		// This counts the same joined rows as the review list, without its limit of 10, so a
		// review with two language texts counts twice.
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(*) FROM reviews, reviews_description, languages"
								+ " WHERE reviews.reviews_id=reviews_description.reviews_id"
								+ " AND reviews_description.languages_id=languages.languages_id"
						);
		
		// This counts all categories, with no parameters.
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(categories.categories_id)" + " FROM categories");

		// Because of GROUP BY, a product with no reviews yields no row at all rather than a row
		// holding 0. The caller has to treat an empty result as zero.
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=? GROUP BY reviews.products_id");

		// There is one row per listed product that has reviews, and products without reviews are
		// absent from the result. Statements follow for lists of 1 to 7, 9, 10, 12 and 18 ids. A
		// shorter list can be bound into a longer statement by repeating an id, since a repeated
		// value in IN changes nothing.
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?,?,?,?,?,?,?) GROUP BY reviews.products_id");
		psts[p++] = con
				.prepareStatement(
						"SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?) GROUP BY reviews.products_id");

		// The comma join keeps only customers that have a customers_info row. The only parameter
		// is the customer type.
		psts[p++] = con
				.prepareStatement(
						"SELECT customers.customers_id, customers.customers_firstname,"
								+ " customers.customers_lastname, customers.customers_dob," 
								+ " customers.customers_email_address, customers.customers_default_address_id,"
								+ " customers.customers_fax, customers.customers_gender," 
								+ " customers.customers_newsletter, customers.customers_telephone,"
								+ " customers.customers_type, customers.customers_group_id," 
								+ " customers.custom1, customers.custom2, customers.custom3,"
								+ " customers.custom4, customers.custom5, customers_info.global_product_notifications"
								+ " FROM customers, customers_info" 
								+ " WHERE customers.customers_id=customers_info.customers_info_id"
								+ " AND customers.customers_type=?");
		
		// This returns all basket rows of one customer, highest basket id first.
		psts[p++] = con.prepareStatement(
				"SELECT"
				+ " customers_basket.customers_basket_id, customers_basket.customers_basket_date_added,"
				+ " customers_basket.customers_basket_quantity, customers_basket.final_price," 
				+ " customers_basket.products_id, customers_basket.custom1, " 
				+ "customers_basket.custom2,"
				+ " customers_basket.custom3, customers_basket.custom4," 
				+ " customers_basket.custom5" 
				+ " FROM customers_basket"
				+ " WHERE customers_basket.customers_id=?"
				+ " ORDER BY customers_basket.customers_basket_id DESC");

		// The parameters are product id first, then customer id.
		psts[p++] = con.prepareStatement(
						"SELECT"
								+ " customers_basket.customers_basket_id, customers_basket.customers_basket_date_added,"
								+ " customers_basket.customers_basket_quantity, customers_basket.final_price," 
								+ " customers_basket.products_id, customers_basket.custom1, customers_basket.custom2,"
								+ " customers_basket.custom3, customers_basket.custom4," 
								+ " customers_basket.custom5"
								+ " FROM customers_basket" 
								+ " WHERE customers_basket.products_id=? AND customers_basket.customers_id=?");

		// DISTINCT here applies to the single count row, not to products, so every joined row is
		// counted. A product with several specials rows counts once per row. Bind order is
		// language, then the four LIKE patterns, in the same order as the matching 21-row search
		// list.
		psts[p++] = con
				.prepareStatement(
						"SELECT DISTINCT COUNT(*)"
						+ " FROM products LEFT JOIN specials ON products.products_id=specials.products_id"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?" 
								+ " AND (((products_description.products_name LIKE ? OR manufacturers.manufacturers_name LIKE ?) OR products.products_model LIKE ?)"
								+ " OR products_description.products_description LIKE ?)"
								+ " AND products.products_invisible=0" 
								+ " AND products.products_status<>0");
		
		// This is the total for the search without description. The parameters are the language
		// and three LIKE patterns, with no row limit.
		psts[p++] = con
				.prepareStatement(
						"SELECT DISTINCT COUNT(*)"
						+ " FROM products LEFT JOIN specials ON products.products_id=specials.products_id"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?" 
								+ " AND ((products_description.products_name LIKE ? OR manufacturers.manufacturers_name LIKE ?) OR products.products_model LIKE ?)"
								+ " AND products.products_invisible=0" 
								+ " AND products.products_status<>0");

		// This counts joined rows for all visible, active products in one language. It has only
		// the language parameter.
		psts[p++] = con
				.prepareStatement(
						"SELECT DISTINCT COUNT(*)"
						+ " FROM products LEFT JOIN specials ON products.products_id=specials.products_id"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description"
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?" 
								+ " AND products.products_invisible=0" 
								+ " AND products.products_status<>0");
		
		// This is the total for the three-category list statement, with the same four parameters
		// and no row limit. It can exceed the nine rows that statement returns.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(*)"
				+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
				+ " LEFT JOIN specials ON products.products_id=specials.products_id" 
				+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
				+ " products_description" 
				+ " WHERE products.products_id=products_description.products_id"
				+ " AND products_description.language_id=?" 
				+ " AND products_to_categories.categories_id IN (?,?,?)" 
				+ " AND products.products_invisible=0"
				+ " AND products.products_status<>0");

		// This is the total for the six-category list statement, with the same seven parameters
		// and no row limit.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(*)"
						+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id" 
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id IN (?,?,?,?,?,?)" 
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0");

		// This is the total for the eight-category list statement, with the same nine parameters
		// and no row limit.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(*)"
						+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id" 
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id IN (?,?,?,?,?,?,?,?)" 
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0");
		
		// This is the total for the single-category list (language, category) without its limit of
		// 21.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(*)"
						+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id" 
						+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
						+ " products_description" 
						+ " WHERE products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?" 
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0");

		// This is the total for the category-and-manufacturer list (language, category,
		// manufacturer) without its limit of 21. The inner comma join leaves out products without
		// a manufacturer.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(*)"
						+ " FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id" 
						+ ", manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						);
		
		// COUNT(DISTINCT products_id) is needed because joining kk_tag_to_product yields one row
		// per tag of a product. A plain COUNT(*) would count a product with three tags three
		// times. The parameters are the same as the single-tag list statement, without the row
		// limit, so this gives the total that the 21-row list is cut from.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
					+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?) ) "
						);
		
		// This counts distinct products for the two-tag list. The parameters are language,
		// category, manufacturer, then two tag ids.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?) ) "
						);

		// This counts distinct products for the three-tag list. The parameters are language,
		// category, manufacturer, then three tag ids.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?) ) "
						);

		// This counts distinct products for the four-tag list. The parameters are language,
		// category, manufacturer, then four tag ids.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?) ) "
						);
		// This counts distinct products for the five-tag list. The parameters are language,
		// category, manufacturer, then five tag ids.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (?,?,?,?,?) ) "
						);
		
		// This counts distinct products for the three-plus-one tag pairing, with the same seven
		// parameters as the matching list and no row limit.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product"  
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?)  and t2.tag_id in (?) ) "
						);
		
		// This counts distinct products for the three-plus-two tag pairing, with the same eight
		// parameters as the matching list.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product" 
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?)  and t2.tag_id in (?,?) ) "
						);
		
		// This counts distinct products for the five-plus-one tag pairing, with the same nine
		// parameters as the matching list.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product" 
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?,?,?)  and t2.tag_id in (?) ) "
						);

		// This counts distinct products for the five-plus-two tag pairing, with the same ten
		// parameters as the matching list.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT COUNT(DISTINCT " +
					"kk_tag_to_product.products_id"
+ ") FROM kk_tag_to_product" 
						+ " INNER JOIN products ON "
						+ "kk_tag_to_product.products_id=products.products_id"
						+ " INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
						+ " LEFT JOIN specials ON products.products_id=specials.products_id,"
						+ " manufacturers, products_description" 
						+ " WHERE products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products.products_id=products_description.products_id"
						+ " AND products_description.language_id=?" 
						+ " AND products_to_categories.categories_id=?"
						+ " AND manufacturers.manufacturers_id=?"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (?,?,?,?,?)  and t2.tag_id in (?,?) ) "
						);

		// With SELECT DISTINCT, an ORDER BY expression has to appear in the select list, which is
		// why UPPER(manufacturers_name) is selected. Each manufacturer with products in the
		// category appears once.
		psts[p++] = con
				.prepareStatement(
				"SELECT DISTINCT" 
						+ " manufacturers.manufacturers_name, manufacturers.manufacturers_image," 
						+ " manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2,"
						+ " manufacturers.custom3, manufacturers.custom4, manufacturers.custom5,"
						 + " UPPER(manufacturers.manufacturers_name)" 
						+ " FROM products_to_categories, products, manufacturers"
						+ " WHERE products_to_categories.products_id=products.products_id"
						+ " AND products.manufacturers_id=manufacturers.manufacturers_id"
						+ " AND products_to_categories.categories_id=?" 
						+ " ORDER BY UPPER(manufacturers.manufacturers_name) ASC");

		// The parameters are product id, then language. Tags are ordered by sort_order, then by
		// name ignoring case.
		psts[p++] = con
				.prepareStatement(
				"SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name)" 
						+ " FROM kk_tag_to_product, kk_tag "  
						+ "WHERE kk_tag_to_product.tag_id=kk_tag.tag_id"
						+ " AND kk_tag_to_product.products_id=?"
						+ " AND kk_tag.language_id=? "
						+ "ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		
		// The parameters are language, then category id.
		psts[p++] = con
				.prepareStatement(
				"SELECT kk_tag_group.tag_group_id, kk_tag_group.language_id, kk_tag_group.name, kk_tag_group.description" 
						+ " FROM kk_category_to_tag_group, kk_tag_group"  
						+ " WHERE kk_category_to_tag_group.tag_group_id=kk_tag_group.tag_group_id"
						+ " AND kk_tag_group.language_id=?"
						+ " AND kk_category_to_tag_group.categories_id=?");

		// The parameters are tag group id, then language. kk_tag_group_to_tag.tag_id and
		// kk_tag.tag_id always hold the same value because of the join condition.
		psts[p++] = con
				.prepareStatement(
				"SELECT kk_tag_group_to_tag.tag_id, kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name)" 
						+ " FROM kk_tag_group_to_tag, kk_tag"
						+ " WHERE kk_tag_group_to_tag.tag_id=kk_tag.tag_id"  
						+ " AND kk_tag_group_to_tag.tag_group_id=?"
						+ " AND kk_tag.language_id=?" 
						+ " ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");

		// This returns every language, with no parameters and no fixed order.
		psts[p++] = con.prepareStatement(
				"SELECT languages.languages_id, languages.name, languages.code,"
				+ " languages.image, languages.directory, languages.sort_order"
				+ " FROM languages");
		
		// The WHERE condition on manufacturers_info.languages_id discards the NULL rows the LEFT
		// JOIN would keep. A manufacturer with no info row for that language therefore returns
		// nothing. Bind order is language, then manufacturer.
		psts[p++] = con.prepareStatement(
		"SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image,"
				+ " manufacturers.manufacturers_id, manufacturers.custom1,"
				+ " manufacturers.custom2, manufacturers.custom3, manufacturers.custom4,"
				+ " manufacturers.custom5, manufacturers_info.manufacturers_url,"
				+ " manufacturers_info.date_last_click, manufacturers_info.url_clicked"
				+ " FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id"
				+ " WHERE manufacturers_info.languages_id=?" 
				+ " AND manufacturers.manufacturers_id=?");
		// This returns every manufacturer ordered by name ignoring case. UPPER(name) comes back as
		// the sixth column.
		psts[p++] = con.prepareStatement(
				"SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image," 
						+ " manufacturers.manufacturers_id, manufacturers.custom1," 
						+ " manufacturers.custom2, UPPER(manufacturers.manufacturers_name)"
						+ " FROM manufacturers" 
						+ " ORDER BY UPPER(manufacturers.manufacturers_name) ASC");

		// The only parameter is the product id.
		psts[p++] = con.prepareStatement(
				"SELECT products.products_quantity, products.products_type, products.products_id" 
						+ " FROM products" 
						+ " WHERE products.products_id=?");

		psts[p++] = con.prepareStatement(
				"SELECT"
						+ " products.products_type"
						+ " FROM products"
						+ " WHERE products.products_id=?");

		// There are three parameters: the language for options, the language for option values,
		// then the product id.
		psts[p++] = con.prepareStatement(
				"SELECT" 
						+ " products_attributes.options_values_price, products_attributes.options_values_price_1,"
						+ " products_attributes.options_values_price_2, products_attributes.options_values_price_3,"
						+ " products_attributes.price_prefix, products_options.products_options_name,"
						+ " products_options.products_options_id, products_options_values.products_options_values_name,"
						+ " products_options_values.products_options_values_id"
						+ " FROM products_attributes, products_options, products_options_values"
						+ " WHERE products_attributes.options_id=products_options.products_options_id"
						+ " AND products_attributes.options_values_id=products_options_values.products_options_values_id"
						+ " AND products_options.language_id=?" 
						+ " AND products_options_values.language_id=?" 
						+ " AND products_attributes.products_id=?"
						+ " ORDER BY products_options.products_options_id ASC");
		// There are five parameters: option value id, option id, option language, value language,
		// then product id.
		psts[p++] = con.prepareStatement(
				"SELECT"
						+ " products_attributes.options_values_price, products_attributes.options_values_price_1,"
						+ " products_attributes.options_values_price_2, products_attributes.options_values_price_3,"
						+ " products_attributes.price_prefix, products_options.products_options_name,"
						+ " products_options.products_options_id, products_options_values.products_options_values_name,"
						+ " products_options_values.products_options_values_id"
						+ " FROM products_attributes, products_options, products_options_values"
						+ " WHERE products_attributes.options_id=products_options.products_options_id"
						+ " AND products_attributes.options_values_id=products_options_values.products_options_values_id"
						+ " AND products_options_values.products_options_values_id=?" 
						+ " AND products_options.products_options_id=?" 
						+ " AND products_options.language_id=?"
						+ " AND products_options_values.language_id=?" 
						+ " AND products_attributes.products_id=?");

		// The parameters are language, then product id.
		psts[p++] = con.prepareStatement(
				"SELECT products_description.products_viewed" 
				+ " FROM products_description"
				+ " WHERE products_description.language_id=?" 
				+ " AND products_description.products_id=?");

		// This returns all quantity rows of a product. The only parameter is the product id.
		psts[p++] = con.prepareStatement(
				"SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku"
						+ " FROM products_quantity" 
						+ " WHERE products_quantity.products_id=?");

		// The parameters are product id, then the products_options value to match exactly.
		psts[p++] = con.prepareStatement(
				"SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku" 
						+ " FROM products_quantity"
						+ " WHERE products_quantity.products_id=? AND products_quantity.products_options=?");

		// There is one row per category, counting only visible, active products.
		psts[p++] = con.prepareStatement(
				"SELECT products_to_categories.categories_id, COUNT(products_to_categories.products_id)" 
						+ " FROM products_to_categories, products"
						+ " WHERE products_to_categories.products_id=products.products_id"
						+ " AND products.products_invisible=0"
						+ " AND products.products_status<>0"
						+ " GROUP BY products_to_categories.categories_id");
		// Both LEFT JOINs can multiply rows. A product in two categories with one special comes
		// back as two rows, each with a different categories_id, so the caller sees as many rows
		// as category-and-special combinations. Bind order is language, then product id.
		psts[p++] = con.prepareStatement(
				"SELECT specials.specials_new_products_price, specials.status," 
				+ " specials.expires_date, products_to_categories.categories_id, products.products_date_added,"
				+ " products.products_date_available, products.products_id," 
				+ " products.products_image, products.products_image2,"
				+ " products.products_image3, products.products_image4," 
				+ " products.products_model, products.products_price,"
				+ " products.products_price_1, products.products_price_2," 
				+ " products.products_price_3, products.products_ordered,"
				+ " products.products_quantity, products.products_status," 
				+ " products.products_invisible, products.products_weight," 
				+ " products.products_tax_class_id, products.products_sku," 
				+ " products.products_type, products.products_file_path,"
				+ " products.products_content_type, products.custom1, products.custom2," 
				+ " products.custom3, products.custom4, products.custom5," 
				+ " manufacturers.manufacturers_name, manufacturers.manufacturers_id,"
				+ " products_description.products_name, products_description.products_url," 
				+ " products_description.products_viewed, products_description.products_description,"
				+ " products_description.products_comparison" 
								+ " FROM products LEFT JOIN specials ON products.products_id=specials.products_id"
								+ " LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id"
								+ " LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id,"
								+ " products_description" 
								+ " WHERE products.products_id=products_description.products_id"
								+ " AND products_description.language_id=?" 
								+ " AND products.products_id=?");

		// Zone columns that are NULL (no matching zones_to_geo_zones row) or 0 match any country
		// or zone. Bind order is country, zone, then tax class. There is one summed row per
		// tax_priority. For example, rates 5.0 and 2.0 at priority 1 and 3.0 at priority 2 give
		// the rows 7.0 and 3.0, and combining them is left to the caller.
		psts[p++] = con.prepareStatement(
				"SELECT SUM(tax_rates.tax_rate) FROM tax_rates"
						+ " LEFT JOIN zones_to_geo_zones ON tax_rates.tax_zone_id=zones_to_geo_zones.geo_zone_id"
						+ " LEFT JOIN geo_zones ON tax_rates.tax_zone_id=geo_zones.geo_zone_id"
						+ " WHERE ((((zones_to_geo_zones.zone_country_id is NULL"
						+ " OR zones_to_geo_zones.zone_country_id=0)" 
						+ " OR zones_to_geo_zones.zone_country_id=?)"
						+ " AND ((zones_to_geo_zones.zone_id is NULL" 
						+ " OR zones_to_geo_zones.zone_id=0)" 
						+ " OR zones_to_geo_zones.zone_id=?))"
						+ " AND tax_rates.tax_class_id=?)"
						+ " GROUP BY tax_rates.tax_priority");

		// This ends the transaction left open by the prepares, so the connection starts its first
		// query outside it. If any prepare throws, the SQLException leaves the constructor before
		// this point and no Reader is returned.
		if (!autocommit)
			con.commit();
	}

	private final int LANGUAGE_ID = 1;
	private final int LANGUAGE_ID_GERMAN = 2;
	private final int LANGUAGE_ID_SPANISH = 3;
	private final int CUSTOMERS_ID = -6;
	/**
	 * This is set once, when the Reader instance is created and before the constructor body runs.
	 * A query bound with it compares specials.expires_date against that moment, not against the
	 * time of execution.
	 */
	private final Timestamp NOW = new Timestamp(Calendar.getInstance().getTimeInMillis());

	// Runs the prepared statements in order, each with a fixed set of parameter values.
	void doPreparedStatements() throws SQLException {
		// Precondition: psts[0] to psts[91] must hold statements prepared in exactly this order,
		// each with the placeholder count and types bound below. A null slot fails with
		// NullPointerException at its first set call. A slot whose SQL has fewer placeholders than
		// the highest index set here fails with SQLException. Any SQLException ends the method at
		// once: later statements do not run and the commit at the end is skipped, so the caller is
		// left with the transaction still open.
		PreparedStatement pst;
		int i = 0;
		String searchPattern;
		int productId;
		con.createStatement().close();
		// The post-increment reads the slot before advancing, so this is slot 0 and each later
		// psts[i++] takes the next one. Inserting, removing or reordering a step shifts every slot
		// after it, and psts would have to be prepared in the new order.
		pst = psts[i++];
		pst.setInt(1, CUSTOMERS_ID);
		// Only the execution matters here; the returned result sets are not read.
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, CUSTOMERS_ID);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		// JDBC keeps a statement's parameter values between executions until they are changed or
		// cleared. Every rerun here still sets all of its parameters, so dropping one set call
		// would silently reuse the previous value instead of failing.
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.executeQuery();
		// The ids run in string order, not numeric order: "10" to "18" come before "2", and "21"
		// to "28" before "3". Every id list in this method keeps that ordering.
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 21);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 22);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 23);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 24);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 25);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 26);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 27);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 28);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		// Slot 3 runs with no parameters, so its SQL must have no placeholders.
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.setInt(3, 19);
		pst.setInt(4, 20);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.setInt(3, 12);
		pst.setInt(4, 13);
		pst.setInt(5, 14);
		pst.setInt(6, 15);
		pst.setInt(7, 10);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.setInt(3, 16);
		pst.setInt(4, 5);
		pst.setInt(5, 17);
		pst.setInt(6, 6);
		pst.setInt(7, 7);
		pst.setInt(8, 8);
		pst.setInt(9, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 2);
		pst.setInt(5, 3);
		pst.setInt(6, 4);
		pst.setInt(7, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.executeQuery();
		// Slot 13 runs twice with the same first eight values; only parameter 9 changes, from 6 to
		// 7. All nine are still re-set before the second run.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 6);
		pst.setInt(10, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 4);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 4);
		pst.setInt(5, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 2);
		pst.setInt(5, 3);
		pst.setInt(6, 4);
		pst.setInt(7, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.executeQuery();
		// Slot 20 follows the same pattern: two runs that differ only in the last parameter, 6 and
		// then 7.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 6);
		pst.setInt(8, 7);
		pst.executeQuery();
		pst = psts[i++];
		// Slot 22: parameter 1 is an int and parameters 2 to 5 all take the same pattern string.
		// The SQL needs an integer placeholder first and text in the other four.
		searchPattern = "%DVD%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.setString(5, searchPattern);
		pst.executeQuery();
		pst = psts[i++];
		// Slot 23 runs once per pattern, "%Fox%" and then "%Warner%". Parameter 1 stays 1 and the
		// one string fills parameters 2 to 4.
		searchPattern = "%Fox%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.executeQuery();
		searchPattern = "%Warner%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 25);
		pst.setInt(3, 26);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		// Both runs bind the same 1 and the same NOW, so the two executions of this slot have
		// identical parameters.
		pst.setTimestamp(2, NOW);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setTimestamp(2, NOW);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 1);
		pst.executeQuery();
		// In every run of this slot the first two parameters carry the same value and the third
		// stays 1.
		pst.setInt(1, 10);
		pst.setInt(2, 10);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 18);
		pst.setInt(2, 18);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 19);
		pst.setInt(2, 19);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 2);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 20);
		pst.setInt(2, 20);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 3);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.setInt(2, 4);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 5);
		pst.setInt(2, 5);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 8);
		pst.setInt(2, 8);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.setInt(2, 9);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst = psts[i++];
		// productId only carries one id into both parameters. The statement receives the same
		// value twice in each of its 21 runs.
		productId = 1;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 10;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 11;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 12;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 13;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 17;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 18;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 2;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 21;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 22;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 23;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 24;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 25;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 26;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 27;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 28;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 3;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 4;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 6;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		productId = 9;
		pst.setInt(1, productId);
		pst.setInt(2, productId);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 10);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.executeQuery();
		pst.setInt(1, 12);
		pst.executeQuery();
		pst.setInt(1, 13);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.executeQuery();
		pst.setInt(1, 18);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 21);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.executeQuery();
		pst.setInt(1, 23);
		pst.executeQuery();
		pst.setInt(1, 24);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.executeQuery();
		pst.setInt(1, 27);
		pst.executeQuery();
		pst.setInt(1, 28);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 28);
		pst.setInt(2, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 0);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 14);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 15);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 16);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 19);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 20);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 5);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 7);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 0);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 14);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 15);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 16);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 19);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 20);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 5);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 7);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 0);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 14);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 15);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 16);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 19);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 20);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 5);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 7);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 9);
		pst.executeQuery();
		// Slot 36 takes a single text parameter and runs once for each of the three names in turn.
		pst = psts[i++];
		pst.setString(1, "CLIENT_CONFIG_CACHE_CHECK_FLAG");
		pst.executeQuery();
		pst.setString(1, "STORE_COUNTRY");
		pst.executeQuery();
		pst.setString(1, "STORE_ZONE");
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.executeQuery();
		pst.setInt(1, 5);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.executeQuery();
		pst.setInt(1, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setTimestamp(2, NOW);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setTimestamp(2, NOW);
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 10);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.executeQuery();
		pst.setInt(1, 12);
		pst.executeQuery();
		pst.setInt(1, 13);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.executeQuery();
		pst.setInt(1, 18);
		pst.executeQuery();
		pst.setInt(1, 19);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 21);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.executeQuery();
		pst.setInt(1, 23);
		pst.executeQuery();
		pst.setInt(1, 24);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.executeQuery();
		pst.setInt(1, 27);
		pst.executeQuery();
		pst.setInt(1, 28);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.setInt(2, 26);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.setInt(2, 28);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 3);
		pst.setInt(2, 26);
		pst.setInt(3, 28);
		pst.executeQuery();
		pst.setInt(1, 12);
		pst.setInt(2, 17);
		pst.setInt(3, 18);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 3);
		pst.setInt(2, 5);
		pst.setInt(3, 16);
		pst.setInt(4, 6);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.setInt(2, 6);
		pst.setInt(3, 9);
		pst.setInt(4, 10);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.setInt(2, 13);
		pst.setInt(3, 9);
		pst.setInt(4, 10);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.setInt(2, 23);
		pst.setInt(3, 24);
		pst.setInt(4, 21);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 12);
		pst.setInt(2, 16);
		pst.setInt(3, 17);
		pst.setInt(4, 18);
		pst.setInt(5, 19);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.setInt(2, 13);
		pst.setInt(3, 4);
		pst.setInt(4, 6);
		pst.setInt(5, 9);
		pst.setInt(6, 10);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.setInt(3, 3);
		pst.setInt(4, 25);
		pst.setInt(5, 26);
		pst.setInt(6, 27);
		pst.setInt(7, 28);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.setInt(2, 12);
		pst.setInt(3, 13);
		pst.setInt(4, 4);
		pst.setInt(5, 17);
		pst.setInt(6, 6);
		pst.setInt(7, 18);
		pst.setInt(8, 9);
		pst.setInt(9, 10);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.setInt(2, 13);
		pst.setInt(3, 14);
		pst.setInt(4, 15);
		pst.setInt(5, 16);
		pst.setInt(6, 17);
		pst.setInt(7, 18);
		pst.setInt(8, 19);
		pst.setInt(9, 20);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.setInt(2, 23);
		pst.setInt(3, 24);
		pst.setInt(4, 25);
		pst.setInt(5, 26);
		pst.setInt(6, 27);
		pst.setInt(7, 28);
		pst.setInt(8, 20);
		pst.setInt(9, 21);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 22);
		pst.setInt(2, 23);
		pst.setInt(3, 24);
		pst.setInt(4, 25);
		pst.setInt(5, 26);
		pst.setInt(6, 27);
		pst.setInt(7, 28);
		pst.setInt(8, 19);
		pst.setInt(9, 20);
		pst.setInt(10, 21);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.setInt(2, 13);
		pst.setInt(3, 14);
		pst.setInt(4, 4);
		pst.setInt(5, 15);
		pst.setInt(6, 5);
		pst.setInt(7, 6);
		pst.setInt(8, 7);
		pst.setInt(9, 8);
		pst.setInt(10, 9);
		pst.setInt(11, 20);
		pst.setInt(12, 10);
		pst.executeQuery();
		// Slot 54 takes 18 int parameters, the most of any slot. Its SQL must have exactly that
		// many placeholders.
		pst = psts[i++];
		pst.setInt(1, 11);
		pst.setInt(2, 12);
		pst.setInt(3, 13);
		pst.setInt(4, 14);
		pst.setInt(5, 15);
		pst.setInt(6, 16);
		pst.setInt(7, 17);
		pst.setInt(8, 18);
		pst.setInt(9, 19);
		pst.setInt(10, 2);
		pst.setInt(11, 4);
		pst.setInt(12, 5);
		pst.setInt(13, 6);
		pst.setInt(14, 7);
		pst.setInt(15, 8);
		pst.setInt(16, 9);
		pst.setInt(17, 20);
		pst.setInt(18, 10);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 3);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, CUSTOMERS_ID);
		pst.executeQuery();
		// Slot 57 binds the id as text in parameter 1 and -6 as an int in parameter 2. A few
		// values carry extra text after the number. All are passed through unchanged.
		pst = psts[i++];
		pst.setString(1, "1{3}6{4}3");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "10");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "11");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "12");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "13");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "17");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "18");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "2{3}7{4}4");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "21");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "22");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "23");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "24");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "25");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "26{3}9");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "27");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "28");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "3");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "4");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "6");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		pst.setString(1, "9");
		pst.setInt(2, CUSTOMERS_ID);
		pst.executeQuery();
		// From slot 58 on, several slots repeat the parameter values of earlier ones. Slot 58
		// matches slot 22, and slot 59 matches slot 23. They are still separate slots because i
		// keeps growing, so each needs its own prepared statement in psts.
		pst = psts[i++];
		searchPattern = "%DVD%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.setString(5, searchPattern);
		pst.executeQuery();
		pst = psts[i++];
		searchPattern = "%Fox%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.executeQuery();
		searchPattern = "%Warner%";
		pst.setInt(1, 1);
		pst.setString(2, searchPattern);
		pst.setString(3, searchPattern);
		pst.setString(4, searchPattern);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.setInt(3, 19);
		pst.setInt(4, 20);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.setInt(3, 12);
		pst.setInt(4, 13);
		pst.setInt(5, 14);
		pst.setInt(6, 15);
		pst.setInt(7, 10);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.setInt(3, 16);
		pst.setInt(4, 5);
		pst.setInt(5, 17);
		pst.setInt(6, 6);
		pst.setInt(7, 7);
		pst.setInt(8, 8);
		pst.setInt(9, 9);
		pst.executeQuery();
		// Slot 64 binds the same six id pairs as slot 25, in the same order.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 4);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 4);
		pst.setInt(5, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 2);
		pst.setInt(5, 3);
		pst.setInt(6, 4);
		pst.setInt(7, 5);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 2);
		pst.setInt(5, 3);
		pst.setInt(6, 4);
		pst.setInt(7, 5);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.executeQuery();
		// Slot 71 repeats slot 20's two runs: the same values, with only the last one moving from
		// 6 to 7.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 4);
		pst.setInt(4, 3);
		pst.setInt(5, 4);
		pst.setInt(6, 5);
		pst.setInt(7, 6);
		pst.setInt(8, 7);
		pst.executeQuery();
		// Slot 73 repeats slot 13's two runs.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.setInt(3, 3);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.setInt(6, 3);
		pst.setInt(7, 4);
		pst.setInt(8, 5);
		pst.setInt(9, 6);
		pst.setInt(10, 7);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 10);
		pst.executeQuery();
		pst.setInt(1, 8);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 10);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 12);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 13);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 18);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 19);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 21);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 23);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 24);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 27);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 28);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 7);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 8);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 10);
		pst.executeQuery();
		pst.setInt(1, 11);
		pst.executeQuery();
		pst.setInt(1, 12);
		pst.executeQuery();
		pst.setInt(1, 13);
		pst.executeQuery();
		pst.setInt(1, 17);
		pst.executeQuery();
		pst.setInt(1, 18);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 21);
		pst.executeQuery();
		pst.setInt(1, 22);
		pst.executeQuery();
		pst.setInt(1, 23);
		pst.executeQuery();
		pst.setInt(1, 24);
		pst.executeQuery();
		pst.setInt(1, 25);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.executeQuery();
		pst.setInt(1, 27);
		pst.executeQuery();
		pst.setInt(1, 28);
		pst.executeQuery();
		pst.setInt(1, 3);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 11);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 12);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 13);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 17);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 18);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 19);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 21);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 22);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 23);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 24);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 25);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 26);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 27);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 28);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.setInt(3, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 3);
		pst.setInt(2, 4);
		pst.setInt(3, 1);
		pst.setInt(4, 1);
		pst.setInt(5, 1);
		pst.executeQuery();
		pst.setInt(1, 4);
		pst.setInt(2, 4);
		pst.setInt(3, 1);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.executeQuery();
		pst.setInt(1, 6);
		pst.setInt(2, 3);
		pst.setInt(3, 1);
		pst.setInt(4, 1);
		pst.setInt(5, 1);
		pst.executeQuery();
		pst.setInt(1, 7);
		pst.setInt(2, 3);
		pst.setInt(3, 1);
		pst.setInt(4, 1);
		pst.setInt(5, 2);
		pst.executeQuery();
		pst.setInt(1, 9);
		pst.setInt(2, 3);
		pst.setInt(3, 1);
		pst.setInt(4, 1);
		pst.setInt(5, 26);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 21);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 22);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 23);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 24);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 25);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 26);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 27);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 28);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.executeQuery();
		// Slot 88 binds an int and a text value. Id 26 runs twice here, each time with different
		// text in parameter 2.
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setString(2, "3{6}4{3}");
		pst.executeQuery();
		pst.setInt(1, 2);
		pst.setString(2, "3{7}4{4}");
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.setString(2, "3{8}");
		pst.executeQuery();
		pst.setInt(1, 26);
		pst.setString(2, "3{9}");
		pst.executeQuery();
		pst = psts[i++];
		pst.executeQuery();
		pst = psts[i++];
		pst.setInt(1, 1);
		pst.setInt(2, 1);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 10);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 11);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 12);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 13);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 17);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 18);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 19);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 2);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 21);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 22);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 23);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 24);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 25);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 26);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 27);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 28);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 3);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 4);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 6);
		pst.executeQuery();
		pst.setInt(1, 1);
		pst.setInt(2, 9);
		pst.executeQuery();
		// Slot 91 is the last slot read. Anything stored in psts beyond it is not used by this
		// method.
		pst = psts[i++];
		pst.setInt(1, 223);
		pst.setInt(2, 18);
		pst.setInt(3, 1);
		pst.executeQuery();
		// With autocommit false, the work ends with an explicit commit. The flag must agree with
		// the connection's own mode. JDBC throws SQLException from commit while the connection is
		// in auto-commit mode. With the flag true and the connection not in auto-commit mode,
		// nothing here ends the transaction.
		if (!autocommit) con.commit();
	} // doPreparedStatements

	/**
	 * Runs the queries in the order written and then commits. The first query that fails throws
	 * SQLException out of the method, so later queries do not run and the commit is skipped. No
	 * result set is read, so the work done is the query executions themselves.
	 */
	void doDynamicStatements() throws SQLException {
		// One Statement serves every query. JDBC closes a statement's open ResultSet when that
		// statement executes again, so any result that needs reading must be read before the next
		// executeQuery call.
		Statement st = con.createStatement();

		// The int is concatenated after "=", so the text becomes "customers_id=-6". The later
		// basket lookups use the same customer id -6.
		st.executeQuery("SELECT * FROM customers_basket WHERE customers_id=" + -6);
		// Same filter as the query above, but the table name comes from the static field.
		st.executeQuery("SELECT * FROM " + customers_basket_attribute + " WHERE customers_id=" + -6);
		// Description lookups for language 1. The product ids run 1, 10, 11, 12, 13, 17, 18, 2,
		// 21, which is their order as text rather than as numbers. Most later per-product groups
		// keep this same id set and order.
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=1");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=10");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=11");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=12");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=13");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=17");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=18");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=2");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=21");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=22");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=23");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=24");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=25");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=26");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=27");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=28");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=3");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=4");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=6");
		st.executeQuery("SELECT * FROM products_description WHERE language_id=1 AND products_id=9");
		// limitRows receives ordered SQL and a count, here 1. The ORDER BY inside the text decides
		// which rows come first, so it must stay inside the string handed to limitRows.
		st.executeQuery(limitRows("SELECT categories.last_modified FROM categories ORDER BY categories.last_modified DESC", 1));
		// The LEFT JOINs keep products that have no special or no manufacturer, and their columns
		// from those tables come back null. products_description is comma-joined and matched in
		// WHERE, so a product without a language-1 description drops out. The invisible and status
		// filters appear in every product listing that follows.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY products.products_date_added DESC", 10));
		// The IN list matches products linked to any of categories 18, 19 or 20. The order of ids
		// inside IN makes no difference to the match.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (18,19,20) AND products.products_invisible=0 AND products.products_status<>0 ORDER BY products.products_date_added DESC", 9));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (11,12,13,14,15,10) AND products.products_invisible=0 AND products.products_status<>0 ORDER BY products.products_date_added DESC", 9));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (4,16,5,17,6,7,8,9) AND products.products_invisible=0 AND products.products_status<>0 ORDER BY products.products_date_added DESC", 9));
		// Tag-filtered listing for category 10 and manufacturer 3. Manufacturers is comma-joined
		// here rather than LEFT JOINed, so products without a matching manufacturer are left out.
		// The subquery keeps products that carry any tag in the list, here only tag 3.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3) )  ORDER BY KK01 ASC", 21));
		// Same as the query above with the tag list widened to 3 and 4. The next queries widen it
		// one tag at a time, up to 1 through 5.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4,5) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (2,3,4,5) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (1,2,3,4,5) )  ORDER BY KK01 ASC", 21));
		// The self-join on products_id requires one product to carry two tags: one from the t1
		// list and one from the t2 list. For example, t1 in (1,2,3,4,5) and t2 in (6) matches a
		// product tagged 6 and also tagged with at least one of 1 to 5. A product tagged only 6
		// does not match.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (6) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (7) )  ORDER BY KK01 ASC", 21));
		// With t2 in (6,7), a product needs tag 6 or tag 7, plus any of tags 1 to 5.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (6,7) )  ORDER BY KK01 ASC", 21));
		// The same tag progression repeats for manufacturer 4, but it starts from tag 4 instead of
		// tag 3.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (4) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (4,5) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4,5) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (2,3,4,5) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (1,2,3,4,5) )  ORDER BY KK01 ASC", 21));
		// For manufacturer 4 the two-tag combinations use t1 in (3,4,5) rather than 1 through 5.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (6) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (7) )  ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (6,7) )  ORDER BY KK01 ASC", 21));
		// Text search for DVD over product name, manufacturer name, model and the full
		// description. The Fox and Warner searches below leave out the description column. Because
		// manufacturers is LEFT JOINed, a product with no manufacturer can still match through its
		// other fields.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND (((products_description.products_name LIKE '%DVD%' OR manufacturers.manufacturers_name LIKE '%DVD%') OR products.products_model LIKE '%DVD%') OR products_description.products_description LIKE '%DVD%') AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		// Three-column search, without products_description.products_description.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND ((products_description.products_name LIKE '%Fox%' OR manufacturers.manufacturers_name LIKE '%Fox%') OR products.products_model LIKE '%Fox%') AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND ((products_description.products_name LIKE '%Warner%' OR manufacturers.manufacturers_name LIKE '%Warner%') OR products.products_model LIKE '%Warner%') AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		// Exact listing of products 25 and 26 with a count of 100. Only two ids can match, so at
		// most two products are returned.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_id IN (25,26) ORDER BY KK01 ASC", 100));
		// Listing for the single category 1. Manufacturers is LEFT JOINed, so products without a
		// manufacturer are kept. The following queries repeat this for categories 10, 2, 3, 8 and
		// 9.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=1 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=2 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=3 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=8 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=9 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		// Category 10 restricted to manufacturer 3. The comma join on manufacturers drops products
		// whose manufacturer row is missing.
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		st.executeQuery(limitRows("SELECT DISTINCT specials.specials_new_products_price, specials.status, specials.expires_date, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, " + KK_IF + " as KK01 FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 ORDER BY KK01 ASC", 21));
		// Reads the newest date_added in kk_tag_to_product, since the sort is descending with a
		// count of 1.
		st.executeQuery(limitRows("SELECT kk_tag_to_product.date_added FROM kk_tag_to_product ORDER BY kk_tag_to_product.date_added DESC", 1));
		// Specials listing. specials is comma-joined and matched in WHERE, so only products with a
		// special row appear. The special must also be active (status<>0) and expire after the
		// literal timestamp. The {ts ...} escape is JDBC syntax that the driver rewrites, and the
		// later count query with this same literal has to keep an identical predicate for the two
		// results to agree.
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, specials.specials_new_products_price, specials.status, specials.expires_date FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, specials WHERE products.products_id=products_description.products_id AND products.products_id=specials.products_id AND products_description.language_id=1 AND specials.status<>0 AND products.products_invisible=0 AND specials.expires_date>{ts '2008-10-31 14:35:07.546'} AND products.products_status<>0 ORDER BY products.products_date_added DESC", 10));
		// Same as the query above with a later timestamp literal. It is paired with the second
		// specials count query further down.
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, specials.specials_new_products_price, specials.status, specials.expires_date FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, specials WHERE products.products_id=products_description.products_id AND products.products_id=specials.products_id AND products_description.language_id=1 AND specials.status<>0 AND products.products_invisible=0 AND specials.expires_date>{ts '2008-10-31 14:35:37.906'} AND products.products_status<>0 ORDER BY products.products_date_added DESC", 10));
		// Best sellers. products_ordered>0 leaves out products never ordered. The UPPER(name)
		// tie-break makes products with equal order counts sort by name regardless of case.
		// UPPER(name) is also selected, so the sort key appears in the select list.
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		// Matches category 1 itself or categories whose parent_id is 1. Only one level below is
		// covered, so products in grandchild categories are not included.
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=1 OR categories.parent_id=1) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=10 OR categories.parent_id=10) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=18 OR categories.parent_id=18) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=19 OR categories.parent_id=19) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=2 OR categories.parent_id=2) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=20 OR categories.parent_id=20) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=3 OR categories.parent_id=3) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=4 OR categories.parent_id=4) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=5 OR categories.parent_id=5) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=8 OR categories.parent_id=8) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		st.executeQuery(limitRows("SELECT products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, UPPER(products_description.products_name) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, products_to_categories, categories WHERE products.products_id=products_description.products_id AND products.products_id=products_to_categories.products_id AND products_to_categories.categories_id=categories.categories_id AND (categories.categories_id=9 OR categories.parent_id=9) AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0 AND products.products_ordered>0 ORDER BY products.products_ordered DESC, UPPER(products_description.products_name) ASC", 10));
		// Also-bought lookup. opa and opb are two lines of the same order. opa fixes product 1,
		// opb gives the other products in that order, and <> excludes product 1 itself. GROUP BY
		// returns each product once, however many orders it shares with product 1.
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>1 AND opa.PRODUCTS_ID=1 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>10 AND opa.PRODUCTS_ID=10 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>11 AND opa.PRODUCTS_ID=11 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>12 AND opa.PRODUCTS_ID=12 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>13 AND opa.PRODUCTS_ID=13 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>17 AND opa.PRODUCTS_ID=17 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>18 AND opa.PRODUCTS_ID=18 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>2 AND opa.PRODUCTS_ID=2 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>21 AND opa.PRODUCTS_ID=21 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>22 AND opa.PRODUCTS_ID=22 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>23 AND opa.PRODUCTS_ID=23 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>24 AND opa.PRODUCTS_ID=24 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>25 AND opa.PRODUCTS_ID=25 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>26 AND opa.PRODUCTS_ID=26 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>27 AND opa.PRODUCTS_ID=27 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>28 AND opa.PRODUCTS_ID=28 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>3 AND opa.PRODUCTS_ID=3 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>4 AND opa.PRODUCTS_ID=4 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>6 AND opa.PRODUCTS_ID=6 AND products.products_status=1 GROUP BY products.products_id", 6));
		st.executeQuery(limitRows("SELECT products.products_id FROM orders_products opa, orders_products opb, products, orders WHERE opa.ORDERS_ID=opb.ORDERS_ID AND opb.PRODUCTS_ID=products.products_id AND opb.ORDERS_ID=orders.orders_id AND opb.PRODUCTS_ID<>9 AND opa.PRODUCTS_ID=9 AND products.products_status=1 GROUP BY products.products_id", 6));
		// Related-product links from product 1. One row comes back per link, so a product with no
		// links returns no rows.
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=1", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=10", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=11", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=12", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=13", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=17", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=18", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=2", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=21", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=22", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=23", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=24", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=25", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=26", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=27", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=28", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=3", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=4", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=6", 100));
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type FROM products_to_products WHERE products_to_products.id_from=9", 100));
		// Links from product 28 restricted to relation_type 5, and reading the options and
		// quantity columns as well.
		st.executeQuery(limitRows("SELECT products_to_products.id_to, products_to_products.relation_type, products_to_products.products_options, products_to_products.products_quantity FROM products_to_products WHERE products_to_products.id_from=28 AND products_to_products.relation_type=5", 100));
		// Newest ten reviews. The comma joins keep only reviews that have a description row whose
		// languages_id exists in languages.
		st.executeQuery(limitRows("SELECT reviews.reviews_id, reviews.customers_name, reviews.customers_id, reviews.date_added, reviews.reviews_rating, reviews.reviews_read, reviews.products_id, reviews.custom1, reviews.custom2, reviews.custom3, reviews_description.reviews_text, reviews_description.languages_id, languages.name FROM reviews, reviews_description, languages WHERE reviews.reviews_id=reviews_description.reviews_id AND reviews_description.languages_id=languages.languages_id ORDER BY reviews.date_added DESC", 10));

		// Child categories of parent 0 in language 1, ordered by sort_order and then
		// case-insensitively by name. This block runs for parent ids 0 to 20, except 6 and 7 being
		// present and ids beyond 20 absent, and the whole block repeats for languages 2 and 3.
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=0 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=1 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=10 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=11 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=12 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=13 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=14 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=15 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=16 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=17 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=18 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=19 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=2 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=20 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=3 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=4 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=5 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=6 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=7 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=8 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=1 AND categories.parent_id=9 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		// Same per-parent category queries for language 2.
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=0 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=1 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=10 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=11 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=12 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=13 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=14 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=15 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=16 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=17 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=18 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=19 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=2 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=20 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=3 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=4 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=5 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=6 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=7 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=8 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=2 AND categories.parent_id=9 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		// Same per-parent category queries for language 3.
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=0 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=1 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=10 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=11 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=12 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=13 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=14 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=15 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=16 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=17 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=18 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=19 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=2 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=20 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=3 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=4 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=5 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=6 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=7 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=8 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		st.executeQuery("SELECT categories.categories_id, categories.categories_image, categories.parent_id, categories.sort_order, categories.custom1, categories.custom2, categories.custom3, categories_description.categories_name, UPPER(categories_description.categories_name) FROM categories, categories_description, languages WHERE categories.categories_id=categories_description.categories_id AND categories_description.language_id=languages.languages_id AND languages.languages_id=3 AND categories.parent_id=9 ORDER BY categories.sort_order ASC, UPPER(categories_description.categories_name) ASC");
		// Configuration is read one key at a time by exact string match on configuration_key. The
		// last query of this group reads every row.
		st.executeQuery("SELECT configuration.configuration_id, configuration.configuration_key, configuration.configuration_value, configuration.last_modified FROM configuration WHERE configuration.configuration_key='CLIENT_CONFIG_CACHE_CHECK_FLAG'");
		st.executeQuery("SELECT configuration.configuration_id, configuration.configuration_key, configuration.configuration_value, configuration.last_modified FROM configuration WHERE configuration.configuration_key='STORE_COUNTRY'");
		st.executeQuery("SELECT configuration.configuration_id, configuration.configuration_key, configuration.configuration_value, configuration.last_modified FROM configuration WHERE configuration.configuration_key='STORE_ZONE'");
		st.executeQuery("SELECT configuration.configuration_id, configuration.configuration_key, configuration.configuration_value, configuration.last_modified FROM configuration");
		// Counts all tag-to-product rows whose products_id is 0 or more.
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.products_id>-1");
		// Per-tag row counts for tags 1 to 7. These are the same tag ids used by the tag filters
		// above.
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=1");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=2");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=3");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=4");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=5");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=6");
		st.executeQuery("SELECT COUNT(*) FROM kk_tag_to_product WHERE kk_tag_to_product.tag_id=7");
		// Count for the first specials listing. It uses the same joins, filters and timestamp
		// literal, so a change to either query must be made in both.
		st.executeQuery("SELECT COUNT(*) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, specials WHERE products.products_id=products_description.products_id AND products.products_id=specials.products_id AND products_description.language_id=1 AND specials.status<>0 AND products.products_invisible=0 AND specials.expires_date>{ts '2008-10-31 14:35:07.546'} AND products.products_status<>0");
		// Count for the second specials listing, with the later timestamp literal.
		st.executeQuery("SELECT COUNT(*) FROM products LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description, specials WHERE products.products_id=products_description.products_id AND products.products_id=specials.products_id AND products_description.language_id=1 AND specials.status<>0 AND products.products_invisible=0 AND specials.expires_date>{ts '2008-10-31 14:35:37.906'} AND products.products_status<>0");
		// Same joins as the newest-reviews listing, so the total matches the rows that listing can
		// page through.
		st.executeQuery("SELECT COUNT(*) FROM reviews, reviews_description, languages WHERE reviews.reviews_id=reviews_description.reviews_id AND reviews_description.languages_id=languages.languages_id");
		// COUNT of categories_id skips null ids, unlike COUNT(*).
		st.executeQuery("SELECT COUNT(categories.categories_id) FROM categories");
		// Filtering on one product and grouping by it returns no row at all when the product has
		// no reviews, not a row holding 0.
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=1 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=10 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=11 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=12 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=13 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=17 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=18 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=19 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=2 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=21 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=22 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=23 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=24 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=25 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=26 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=27 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=28 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=3 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=4 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=6 GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id) FROM reviews WHERE reviews.products_id=9 GROUP BY reviews.products_id");
		// Batched review counts. One row comes back per listed product that has at least one
		// review, and products_id is selected so each count can be matched to its product. A
		// listed product missing from the result has no reviews.
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (17) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,13) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (17,18) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (25,26) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (25,28) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (3,26,28) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (12,17,18) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (3,5,16,6) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (4,6,9,10) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,13,9,10) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (22,23,24,21) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (12,16,17,18,19) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,13,4,6,9,10) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (1,2,3,25,26,27,28) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,12,13,4,17,6,18,9,10) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,13,14,15,16,17,18,19,20) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (22,23,24,25,26,27,28,20,21) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (22,23,24,25,26,27,28,19,20,21) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,13,14,4,15,5,6,7,8,9,20,10) GROUP BY reviews.products_id");
		st.executeQuery("SELECT COUNT(reviews.reviews_id), reviews.products_id FROM reviews WHERE reviews.products_id IN (11,12,13,14,15,16,17,18,19,2,4,5,6,7,8,9,20,10) GROUP BY reviews.products_id");
		// Customers of customers_type 3, joined to customers_info by customers_id =
		// customers_info_id. A customer without an info row is left out.
		st.executeQuery("SELECT customers.customers_id, customers.customers_firstname, customers.customers_lastname, customers.customers_dob, customers.customers_email_address, customers.customers_default_address_id, customers.customers_fax, customers.customers_gender, customers.customers_newsletter, customers.customers_telephone, customers.customers_type, customers.customers_group_id, customers.custom1, customers.custom2, customers.custom3, customers.custom4, customers.custom5, customers_info.global_product_notifications FROM customers, customers_info WHERE customers.customers_id=customers_info.customers_info_id AND customers.customers_type=3");
		// Basket lines of customer -6, newest id first.
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.customers_id=-6 ORDER BY customers_basket.customers_basket_id DESC");
		// products_id is compared as quoted text, so the stored value must match this literal
		// character for character.
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='1{3}6{4}3' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='10' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='11' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='12' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='13' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='17' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='18' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='2{3}7{4}4' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='21' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='22' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='23' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='24' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='25' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='26{3}9' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='27' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='28' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='3' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='4' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='6' AND customers_basket.customers_id=-6");
		st.executeQuery("SELECT customers_basket.customers_basket_id, customers_basket.customers_basket_date_added, customers_basket.customers_basket_quantity, customers_basket.final_price, customers_basket.products_id, customers_basket.custom1, customers_basket.custom2, customers_basket.custom3, customers_basket.custom4, customers_basket.custom5 FROM customers_basket WHERE customers_basket.products_id='9' AND customers_basket.customers_id=-6");
		// COUNT(*) yields one row, so DISTINCT here has no effect. It counts joined rows, so a
		// product that matches more than one special is counted once per special. The search
		// predicate mirrors the DVD listing.
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND (((products_description.products_name LIKE '%DVD%' OR manufacturers.manufacturers_name LIKE '%DVD%') OR products.products_model LIKE '%DVD%') OR products_description.products_description LIKE '%DVD%') AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND ((products_description.products_name LIKE '%Fox%' OR manufacturers.manufacturers_name LIKE '%Fox%') OR products.products_model LIKE '%Fox%') AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND ((products_description.products_name LIKE '%Warner%' OR manufacturers.manufacturers_name LIKE '%Warner%') OR products.products_model LIKE '%Warner%') AND products.products_invisible=0 AND products.products_status<>0");
		// Count of every visible, active product with a language-1 description, with no search
		// term.
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_invisible=0 AND products.products_status<>0");
		// Counts for the category listings, with the same IN lists and single category ids as
		// those listings.
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (18,19,20) AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (11,12,13,14,15,10) AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id IN (4,16,5,17,6,7,8,9) AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=1 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=2 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=3 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=8 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=9 AND products.products_invisible=0 AND products.products_status<>0");
		// Inner-joined manufacturer counts for category 10, matching the manufacturer-3 and
		// manufacturer-4 listings.
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0");
		st.executeQuery("SELECT DISTINCT COUNT(*) FROM products_to_categories INNER JOIN products ON products_to_categories.products_id=products.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0");
		// COUNT(DISTINCT products_id) counts each product once. Without DISTINCT, a product linked
		// to several categories or tags would be counted once per joined row.
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (4) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (3,4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (2,3,4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (2,3,4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (1,2,3,4,5) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1 where t1.tag_id in (1,2,3,4,5) ) ");
		// Count version of the two-tag filter: one tag from the t1 list and one from the t2 list
		// on the same product.
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (6) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (7) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=4 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (3,4,5)  and t2.tag_id in (6,7) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (6) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (7) ) ");
		st.executeQuery("SELECT DISTINCT COUNT(DISTINCT kk_tag_to_product.products_id) FROM kk_tag_to_product INNER JOIN products ON kk_tag_to_product.products_id=products.products_id INNER JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN specials ON products.products_id=specials.products_id, manufacturers, products_description WHERE products.manufacturers_id=manufacturers.manufacturers_id AND products.products_id=products_description.products_id AND products_description.language_id=1 AND products_to_categories.categories_id=10 AND manufacturers.manufacturers_id=3 AND products.products_invisible=0 AND products.products_status<>0 AND kk_tag_to_product.products_id in (select distinct t1.products_id from kk_tag_to_product t1, kk_tag_to_product t2 where (t1.products_id=t2.products_id) and t1.tag_id in (1,2,3,4,5)  and t2.tag_id in (6,7) ) ");
		// Manufacturers that have products in category 10. DISTINCT removes the repeats that come
		// from several products sharing one manufacturer.
		st.executeQuery("SELECT DISTINCT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, UPPER(manufacturers.manufacturers_name) FROM products_to_categories, products, manufacturers WHERE products_to_categories.products_id=products.products_id AND products.manufacturers_id=manufacturers.manufacturers_id AND products_to_categories.categories_id=10 ORDER BY UPPER(manufacturers.manufacturers_name) ASC");
		st.executeQuery("SELECT DISTINCT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, UPPER(manufacturers.manufacturers_name) FROM products_to_categories, products, manufacturers WHERE products_to_categories.products_id=products.products_id AND products.manufacturers_id=manufacturers.manufacturers_id AND products_to_categories.categories_id=8 ORDER BY UPPER(manufacturers.manufacturers_name) ASC");
		st.executeQuery("SELECT DISTINCT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, UPPER(manufacturers.manufacturers_name) FROM products_to_categories, products, manufacturers WHERE products_to_categories.products_id=products.products_id AND products.manufacturers_id=manufacturers.manufacturers_id AND products_to_categories.categories_id=9 ORDER BY UPPER(manufacturers.manufacturers_name) ASC");
		// Tags of product 1 in language 1, by sort_order and then case-insensitive name.
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=1 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=10 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=11 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=12 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=13 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=17 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=18 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=19 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=2 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=21 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=22 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=23 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=24 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=25 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=26 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=27 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=28 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=3 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=4 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=6 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_to_product, kk_tag WHERE kk_tag_to_product.tag_id=kk_tag.tag_id AND kk_tag_to_product.products_id=9 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		// Tag groups attached to category 10 in language 1. The next queries do the same for
		// categories 8 and 9.
		st.executeQuery("SELECT kk_tag_group.tag_group_id, kk_tag_group.language_id, kk_tag_group.name, kk_tag_group.description FROM kk_category_to_tag_group, kk_tag_group WHERE kk_category_to_tag_group.tag_group_id=kk_tag_group.tag_group_id AND kk_tag_group.language_id=1 AND kk_category_to_tag_group.categories_id=10");
		st.executeQuery("SELECT kk_tag_group.tag_group_id, kk_tag_group.language_id, kk_tag_group.name, kk_tag_group.description FROM kk_category_to_tag_group, kk_tag_group WHERE kk_category_to_tag_group.tag_group_id=kk_tag_group.tag_group_id AND kk_tag_group.language_id=1 AND kk_category_to_tag_group.categories_id=8");
		st.executeQuery("SELECT kk_tag_group.tag_group_id, kk_tag_group.language_id, kk_tag_group.name, kk_tag_group.description FROM kk_category_to_tag_group, kk_tag_group WHERE kk_category_to_tag_group.tag_group_id=kk_tag_group.tag_group_id AND kk_tag_group.language_id=1 AND kk_category_to_tag_group.categories_id=9");
		// Tags in tag group 1. tag_id is selected from both tables. The join makes the two values
		// equal, so the result holds it twice.
		st.executeQuery("SELECT kk_tag_group_to_tag.tag_id, kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_group_to_tag, kk_tag WHERE kk_tag_group_to_tag.tag_id=kk_tag.tag_id AND kk_tag_group_to_tag.tag_group_id=1 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		st.executeQuery("SELECT kk_tag_group_to_tag.tag_id, kk_tag.tag_id, kk_tag.language_id, kk_tag.name, kk_tag.sort_order, UPPER(kk_tag.name) FROM kk_tag_group_to_tag, kk_tag WHERE kk_tag_group_to_tag.tag_id=kk_tag.tag_id AND kk_tag_group_to_tag.tag_group_id=2 AND kk_tag.language_id=1 ORDER BY kk_tag.sort_order ASC, UPPER(kk_tag.name) ASC");
		// Every language row, unfiltered and unordered.
		st.executeQuery("SELECT languages.languages_id, languages.name, languages.code, languages.image, languages.directory, languages.sort_order FROM languages");
		// Manufacturer 1 details in language 1. The WHERE filter on
		// manufacturers_info.languages_id leaves out rows whose info side is null.
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=1");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=2");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=3");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=4");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=7");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=8");
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, manufacturers.custom3, manufacturers.custom4, manufacturers.custom5, manufacturers_info.manufacturers_url, manufacturers_info.date_last_click, manufacturers_info.url_clicked FROM manufacturers LEFT JOIN manufacturers_info ON manufacturers.manufacturers_id=manufacturers_info.manufacturers_id WHERE manufacturers_info.languages_id=1 AND manufacturers.manufacturers_id=9");
		// All manufacturers, sorted without regard to case.
		st.executeQuery("SELECT manufacturers.manufacturers_name, manufacturers.manufacturers_image, manufacturers.manufacturers_id, manufacturers.custom1, manufacturers.custom2, UPPER(manufacturers.manufacturers_name) FROM manufacturers ORDER BY UPPER(manufacturers.manufacturers_name) ASC");
		// Quantity and type per product, using the same id set as the description lookups.
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=1");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=10");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=11");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=12");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=13");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=17");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=18");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=2");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=21");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=22");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=23");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=24");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=25");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=26");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=27");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=28");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=3");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=4");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=6");
		st.executeQuery("SELECT products.products_quantity, products.products_type, products.products_id FROM products WHERE products.products_id=9");
		// Type lookups only for products 1, 2 and 26. These are the ids that also get
		// option-qualified quantity and attribute lookups below.
		st.executeQuery("SELECT products.products_type FROM products WHERE products.products_id=1");
		st.executeQuery("SELECT products.products_type FROM products WHERE products.products_id=2");
		st.executeQuery("SELECT products.products_type FROM products WHERE products.products_id=26");
		// Attributes of product 1 with option and value names in language 1, ordered by option id.
		// The names come from both option tables, so each must have a language-1 row for the
		// attribute to appear.
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=1 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=10 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=11 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=12 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=13 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=17 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=18 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=19 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=2 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=21 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=22 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=23 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=24 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=25 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=26 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=27 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=28 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=3 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=4 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=6 ORDER BY products_options.products_options_id ASC");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=9 ORDER BY products_options.products_options_id ASC");
		// A single attribute chosen by option id, option value id and product. It returns one row
		// or none.
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options_values.products_options_values_id=3 AND products_options.products_options_id=4 AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=1");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options_values.products_options_values_id=4 AND products_options.products_options_id=4 AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=2");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options_values.products_options_values_id=6 AND products_options.products_options_id=3 AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=1");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options_values.products_options_values_id=7 AND products_options.products_options_id=3 AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=2");
		st.executeQuery("SELECT products_attributes.options_values_price, products_attributes.options_values_price_1, products_attributes.options_values_price_2, products_attributes.options_values_price_3, products_attributes.price_prefix, products_options.products_options_name, products_options.products_options_id, products_options_values.products_options_values_name, products_options_values.products_options_values_id FROM products_attributes, products_options, products_options_values WHERE products_attributes.options_id=products_options.products_options_id AND products_attributes.options_values_id=products_options_values.products_options_values_id AND products_options_values.products_options_values_id=9 AND products_options.products_options_id=3 AND products_options.language_id=1 AND products_options_values.language_id=1 AND products_attributes.products_id=26");
		// Reads the products_viewed counter for language 1 only.
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=1");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=10");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=11");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=12");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=13");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=17");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=18");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=2");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=21");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=22");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=23");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=24");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=25");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=26");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=27");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=28");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=3");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=4");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=6");
		st.executeQuery("SELECT products_description.products_viewed FROM products_description WHERE products_description.language_id=1 AND products_description.products_id=9");
		// Quantity rows of product 1 across all its option combinations.
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=1");
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=2");
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=26");
		// The products_options value is compared as exact text, so it must match the stored string
		// character for character.
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=1 AND products_quantity.products_options='3{6}4{3}'");
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=2 AND products_quantity.products_options='3{7}4{4}'");
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=26 AND products_quantity.products_options='3{8}'");
		st.executeQuery("SELECT products_quantity.products_options, products_quantity.products_quantity, products_quantity.products_sku FROM products_quantity WHERE products_quantity.products_id=26 AND products_quantity.products_options='3{9}'");
		// Visible, active product count per category. A product in two categories counts in both,
		// and categories with no such products are absent from the result.
		st.executeQuery("SELECT products_to_categories.categories_id, COUNT(products_to_categories.products_id) FROM products_to_categories, products WHERE products_to_categories.products_id=products.products_id AND products.products_invisible=0 AND products.products_status<>0 GROUP BY products_to_categories.categories_id");
		// Product detail. Because products_to_categories is LEFT JOINed, a product in N categories
		// returns N rows that differ only in categories_id, and a product in no category still
		// returns one row with a null categories_id.
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=1");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=10");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=11");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=12");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=13");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=17");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=18");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=19");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=2");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=21");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=22");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=23");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=24");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=25");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=26");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=27");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=28");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=3");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=4");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=6");
		st.executeQuery("SELECT specials.specials_new_products_price, specials.status, specials.expires_date, products_to_categories.categories_id, products.products_date_added, products.products_date_available, products.products_id, products.products_image, products.products_image2, products.products_image3, products.products_image4, products.products_model, products.products_price, products.products_price_1, products.products_price_2, products.products_price_3, products.products_ordered, products.products_quantity, products.products_status, products.products_invisible, products.products_weight, products.products_tax_class_id, products.products_sku, products.products_type, products.products_file_path, products.products_content_type, products.custom1, products.custom2, products.custom3, products.custom4, products.custom5, manufacturers.manufacturers_name, manufacturers.manufacturers_id, products_description.products_name, products_description.products_url, products_description.products_viewed, products_description.products_description, products_description.products_comparison FROM products LEFT JOIN specials ON products.products_id=specials.products_id LEFT JOIN products_to_categories ON products.products_id=products_to_categories.products_id LEFT JOIN manufacturers ON products.manufacturers_id=manufacturers.manufacturers_id, products_description WHERE products.products_id=products_description.products_id AND products_description.language_id=1 AND products.products_id=9");
		// Sums tax rates for tax class 1, one row per tax_priority. A null or 0 zone_country_id or
		// zone_id counts as a match, as does country 223 with zone 18. Because the zones table is
		// LEFT JOINed, a rate with no zone mapping has nulls there and still matches.
		st.executeQuery("SELECT SUM(tax_rates.tax_rate) FROM tax_rates LEFT JOIN zones_to_geo_zones ON tax_rates.tax_zone_id=zones_to_geo_zones.geo_zone_id LEFT JOIN geo_zones ON tax_rates.tax_zone_id=geo_zones.geo_zone_id WHERE ((((zones_to_geo_zones.zone_country_id is NULL OR zones_to_geo_zones.zone_country_id=0) OR zones_to_geo_zones.zone_country_id=223) AND ((zones_to_geo_zones.zone_id is NULL OR zones_to_geo_zones.zone_id=0) OR zones_to_geo_zones.zone_id=18)) AND tax_rates.tax_class_id=1) GROUP BY tax_rates.tax_priority");
		// Skipped when autocommit is true, because JDBC's commit throws while the connection is in
		// auto-commit mode. It is reached only if every query above succeeded.
		st.close();
		if (!autocommit) con.commit();
	}

static Properties parseArgs(final String[] args) {
	final Properties props = new Properties();
    if (args.length == 0)
        return props;

    for (int i = 0; i < args.length; i++) {
        // Each argument is assumed to start with one prefix character, which is dropped unchecked;
        // an empty argument throws StringIndexOutOfBoundsException.
        final String s = args[i].substring(1);                  // skip '-'
        final int index = s.indexOf(":");
        // A missing colon or an empty name prints usage and returns null, so main exits.
        if (index <= 0) {
            help();
            return null;
        }
        final String n = s.substring(0, index);
        final String v = s.substring(index + 1);
        props.put(n, v);
    }

    return props;
}

static void help() {
	System.out.println("Usage: java com.ibm.agent.soliddb.samples.konakart.Reader {args}");
	System.out.println("-url:jdbc url. default is jdbc:solid://localhost:3000/cetaadmin/cetaadmin");
	System.out.println("-user:<user> user string. default is cetaadmin");
	System.out.println("-password:<password> password string. default is cetaadmin");
	System.out.println("-type:<db2 | solid | mysql>. default is solid");
	System.out.println("-count:<integer>. default is 1");
	System.out.println("-autocommit:<true | false>. default is true");
}

/**
 * Executable main method.
 * @param args arguments can be: -url:string -user:string -password:string
 * @seealso help()
 * @throws SQLException
 * @throws ClassNotFoundException
 */
public static void main(final String args[])
		throws SQLException, ClassNotFoundException {
	final Properties props = parseArgs(args);
    if (props == null) {
        return;
    }

    final String url = props.getProperty("url", "jdbc:solid://localhost:3000/cetaadmin/cetaadmin");
    final String user = props.getProperty("user", "cetaadmin");
    final String password = props.getProperty("password", "cetaadmin");
    final String type = props.getProperty("type", "solid");
    // A type matching none of these leaves databaseType at its current value, initially 1.
    if (type.equalsIgnoreCase("solid")) {
    	databaseType = DATABASE_SOLID;
    } else if (type.equalsIgnoreCase("db2")) {
    	databaseType = DATABASE_DB2;
    } else if (type.equalsIgnoreCase("mysql")) {
    	databaseType = DATABASE_MYSQL;
    }
	int count = 1;
    String s = props.getProperty("count");
    if (s != null) {
        // A non-integer throws NumberFormatException; zero or a negative count runs neither loop.
        count = Integer.parseInt(s);
    }
    s = props.getProperty("autocommit", "true");
    // Any value other than "true", ignoring case, gives false.
    autocommit = Boolean.parseBoolean(s);
    initDatabase();
	final Reader client = new Reader(url, user, password);

	System.out.println("databaseType = " + databaseType + ", count = " + count + ", autocommit = " + autocommit);

	System.out.print("doDynamicStatements: start...");
	long start = System.currentTimeMillis();
	for (int i = 0; i < count; i++) {
		client.doDynamicStatements();
		System.out.print(" " + i);
	}
	long end = System.currentTimeMillis();
	System.out.println(" end. Elapsed time = " + (end - start) + " ms.");

	System.out.print("doPreparedStatements: start...");
	start = System.currentTimeMillis();
	for (int i = 0; i < count; i++) {
		client.doPreparedStatements();
		System.out.print(" " + i);
	}
	end = System.currentTimeMillis();
	System.out.println(" end. Elapsed time = " + (end - start) + " ms.");
}
}
