package com.ibm.agent.soliddb.samples.konakart;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Calendar;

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

}
