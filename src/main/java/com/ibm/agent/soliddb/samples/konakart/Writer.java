/*
 * Copies existing product rows in a relational database and then measures write throughput, or
 * repeatedly raises product prices instead. The main method parses the command line, loads the
 * JDBC driver chosen by -type, opens one Writer and either clones products or updates prices. To
 * clone, initProduct reads one base product and its rows in the description, category, tag,
 * special and attribute tables into instance fields. addProduct then writes that snapshot back
 * under new sequence ids, as many times as requested. In both modes, updateCount counts each
 * executed insert or update, and main divides it by the elapsed time to print a rate.
 */
package com.ibm.agent.soliddb.samples.konakart;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Properties;
import java.util.Random;

public final class Writer
{
    /**
     * Selects the sequence syntax in selectSequence and the driver in initDatabase, so main must
     * set it before either runs and before a Writer is built.
     */
    private static boolean isSolid = false;

    /**
     * The 21 placeholders follow the column order, and addProduct binds them by position 1 to 21,
     * with PRODUCTS_ID first.
     */
    private static final String insert_products =
	    "INSERT INTO products ( PRODUCTS_ID, PRODUCTS_QUANTITY, PRODUCTS_MODEL, "	+
	    "PRODUCTS_IMAGE, PRODUCTS_PRICE, PRODUCTS_DATE_ADDED, PRODUCTS_DATE_AVAILABLE, PRODUCTS_WEIGHT, "	+
	    "PRODUCTS_STATUS, PRODUCTS_TAX_CLASS_ID, MANUFACTURERS_ID, PRODUCTS_ORDERED, "			+
	    "PRODUCTS_INVISIBLE, PRODUCTS_SKU, PRODUCTS_TYPE, PRODUCTS_IMAGE2, "			+
	    "PRODUCTS_IMAGE3, PRODUCTS_IMAGE4, PRODUCTS_PRICE_1, PRODUCTS_PRICE_2, PRODUCTS_PRICE_3 ) "	+
	    "VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    private static final String insert_products_description =
	    "INSERT INTO products_description ( PRODUCTS_ID, LANGUAGE_ID, PRODUCTS_NAME, "	+
	    "PRODUCTS_DESCRIPTION, PRODUCTS_URL, PRODUCTS_VIEWED, PRODUCTS_COMPARISON ) "	+
	    "VALUES ( ?, ?, ?, ?, ?, ?, ? )";

    private static final String insert_products_to_categories =
	    "INSERT INTO products_to_categories ( PRODUCTS_ID, CATEGORIES_ID ) VALUES ( ?, ? )";

    private static final String insert_kk_tag_to_product =
	    "INSERT INTO kk_tag_to_product ( TAG_ID, PRODUCTS_ID, DATE_ADDED ) VALUES ( ?, ?, ? )";

    private static final String insert_specials =
	    "INSERT INTO specials ( SPECIALS_ID, PRODUCTS_ID, SPECIALS_NEW_PRODUCTS_PRICE, SPECIALS_DATE_ADDED, "	+
	    "SPECIALS_LAST_MODIFIED, EXPIRES_DATE, DATE_STATUS_CHANGE, STATUS ) "	+
	    "VALUES ( ?, ?, ?, ?, ?, ?, ?, ? )";

    private static final String insert_products_attributes =
	    "INSERT INTO products_attributes ( PRODUCTS_ATTRIBUTES_ID, PRODUCTS_ID, OPTIONS_ID, "		+
	    "OPTIONS_VALUES_ID, OPTIONS_VALUES_PRICE, PRICE_PREFIX, OPTIONS_VALUES_PRICE_1, OPTIONS_VALUES_PRICE_2, "	+
	    "OPTIONS_VALUES_PRICE_3 ) VALUES ( ?, ?, ?, ?, ?, ?, ?, ?, ? )";

    /**
     * The result positions are one lower than the insert positions because PRODUCTS_ID is not
     * selected: quantity is column 1 here but parameter 2 in insert_products.
     */
    private static final String select_products =
	    "SELECT PRODUCTS_QUANTITY, PRODUCTS_MODEL, PRODUCTS_IMAGE, PRODUCTS_PRICE, "	+
	    "PRODUCTS_DATE_ADDED, PRODUCTS_DATE_AVAILABLE, PRODUCTS_WEIGHT, PRODUCTS_STATUS, "	+
	    "PRODUCTS_TAX_CLASS_ID, MANUFACTURERS_ID, PRODUCTS_ORDERED, PRODUCTS_INVISIBLE, "			+
	    "PRODUCTS_SKU, PRODUCTS_TYPE, PRODUCTS_IMAGE2, PRODUCTS_IMAGE3, "				+
	    "PRODUCTS_IMAGE4, PRODUCTS_PRICE_1, PRODUCTS_PRICE_2, PRODUCTS_PRICE_3 "			+
	    "FROM products WHERE PRODUCTS_ID = ?";

    private static final String select_products_description =
	    "SELECT LANGUAGE_ID, PRODUCTS_NAME, PRODUCTS_DESCRIPTION, "		+
	    "PRODUCTS_URL, PRODUCTS_VIEWED, PRODUCTS_COMPARISON "			+
	    "FROM products_description WHERE PRODUCTS_ID = ?";

    private static final String count_products_description =
	    "SELECT COUNT(*) FROM products_description WHERE PRODUCTS_ID = ?";

    private static final String select_products_to_categories =
	    "SELECT CATEGORIES_ID FROM products_to_categories WHERE PRODUCTS_ID = ?";

    private static final String select_kk_tag_to_product =
	    "SELECT TAG_ID, DATE_ADDED FROM kk_tag_to_product WHERE PRODUCTS_ID = ?";

    private static final String count_kk_tag_to_product =
	    "SELECT COUNT(*) FROM kk_tag_to_product WHERE PRODUCTS_ID = ?";

    private static final String select_specials =
	    "SELECT SPECIALS_ID, SPECIALS_NEW_PRODUCTS_PRICE, "	+
	    "SPECIALS_DATE_ADDED, SPECIALS_LAST_MODIFIED, "		+
	    "EXPIRES_DATE, DATE_STATUS_CHANGE, STATUS "			+
	    "FROM specials WHERE PRODUCTS_ID = ?";

    private static final String count_specials =
	    "SELECT COUNT(*) FROM specials WHERE PRODUCTS_ID = ?";

    private static final String select_products_attributes =
	    "SELECT PRODUCTS_ATTRIBUTES_ID, OPTIONS_ID, "		+
	    "OPTIONS_VALUES_ID, OPTIONS_VALUES_PRICE, "			+
	    "PRICE_PREFIX, OPTIONS_VALUES_PRICE_1, "			+
	    "OPTIONS_VALUES_PRICE_2, OPTIONS_VALUES_PRICE_3 "		+
	    "FROM products_attributes WHERE PRODUCTS_ID = ?";

    private static final String count_products_attributes =
	    "SELECT COUNT(*) FROM products_attributes WHERE PRODUCTS_ID = ?";

   /**
    * FOR UPDATE locks the selected row until the next commit, so the read and the following UPDATE
    * in updateProduct see the same prices.
    */
   private static final String select_products_price =
         "SELECT products_price_1,products_price_2,products_price_3 FROM products where products_id=? FOR UPDATE";

   private static final String update_products =
         "UPDATE products SET PRODUCTS_PRICE_1=?, PRODUCTS_PRICE_2=?, PRODUCTS_PRICE_3=? WHERE PRODUCTS_ID=?";

   /**
    * On an empty table, MIN and MAX come back NULL, and getInt reads both as 0.
    */
   private static final String select_minmax_products_id =
         "SELECT MIN(products_id),MAX(products_id) from products";

   /**
    * Milliseconds to sleep after each committed batch or update; 0 disables sleeping.
    */
   private static long thinkTime          = 0;

   /**
    * Loads the driver class so that DriverManager.getConnection can find a driver for the URL; it
    * must run after isSolid is set.
    */
   private static void initDatabase()throws ClassNotFoundException
   {
      String driver;

      driver = isSolid?
         "solid.jdbc.SolidDriver":
         "com.ibm.db2.jcc.DB2Driver";
      Class.forName(driver);
   }

    /**
     * Builds the next-value query for the current database type: "products_seq" gives "SELECT
     * products_seq.nextval" in solid mode and "SELECT (nextval for products_seq) FROM
     * SYSIBM.SYSDUMMY1" in db2 mode.
     */
    private static String selectSequence(String sequence) throws SQLException
    {
	    String select_sequence;

	    if(isSolid)
		    select_sequence = "SELECT " + sequence + ".nextval";
	    else
		    select_sequence = "SELECT (nextval for " + sequence +") FROM SYSIBM.SYSDUMMY1";
	    return select_sequence;

    }

    /**
     * Each call runs the query once, so it advances the sequence by one value and returns the
     * first column of the single row.
     */
    private static int getSequence(PreparedStatement ps) throws SQLException
    {
        ResultSet rs = ps.executeQuery();
	rs.next();
	int product_id = rs.getInt(1);
	rs.close();

	return product_id;
    }

    /**
     * Negative values become SQL NULL, so the -1 that initProduct stores for a NULL price is
     * written back as NULL; 0 and above are bound as decimals, e.g. 12.0 becomes 12.
     */
    private static void setNonNegativeDecimal(PreparedStatement ps, int parameterIndex, double x) throws SQLException
    {
	if(x >= 0)
	    ps.setBigDecimal(parameterIndex, new BigDecimal(x));
	else
	    ps.setNull(parameterIndex, Types.DECIMAL);
    }

    private final Connection con;

    private final PreparedStatement ps_insert_products;
    private final PreparedStatement ps_insert_products_description;
    private final PreparedStatement ps_insert_products_to_categories;
    private final PreparedStatement ps_insert_kk_tag_to_product;
    private final PreparedStatement ps_insert_specials;
    private final PreparedStatement ps_insert_products_attributes;

    private final PreparedStatement ps_select_products;
    private final PreparedStatement ps_select_products_description;
    private final PreparedStatement ps_count_products_description;
    private final PreparedStatement ps_select_products_to_categories;
    private final PreparedStatement ps_select_kk_tag_to_product;
    private final PreparedStatement ps_count_kk_tag_to_product;
    private final PreparedStatement ps_select_specials;
    private final PreparedStatement ps_count_specials;
    private final PreparedStatement ps_select_products_attributes;
    private final PreparedStatement ps_count_products_attributes;
    private final PreparedStatement ps_select_products_seq;
    private final PreparedStatement ps_select_specials_seq;
    private final PreparedStatement ps_select_products_attributes_seq;

    private final PreparedStatement ps_select_products_price;
    private final PreparedStatement ps_update_products;
    private final PreparedStatement ps_select_minmax_products_id;

    /**
     * Prepares every statement once on a single connection so that addProduct and updateProduct
     * can reuse them in loops. The three sequence statements are built from isSolid, so the
     * database type must be fixed before construction.
     */
    public Writer(String url, String user, String password) throws SQLException
    {
	con = DriverManager.getConnection(url, user, password);

	ps_insert_products = con.prepareStatement(insert_products);
	ps_insert_products_description = con.prepareStatement(insert_products_description);
	ps_insert_products_to_categories = con.prepareStatement(insert_products_to_categories);
	ps_insert_kk_tag_to_product = con.prepareStatement(insert_kk_tag_to_product);
	ps_insert_specials = con.prepareStatement(insert_specials);
	ps_insert_products_attributes = con.prepareStatement(insert_products_attributes);

	ps_select_products = con.prepareStatement(select_products);
	ps_select_products_description = con.prepareStatement(select_products_description);
	ps_count_products_description = con.prepareStatement(count_products_description);
	ps_select_products_to_categories = con.prepareStatement(select_products_to_categories);
	ps_select_kk_tag_to_product = con.prepareStatement(select_kk_tag_to_product);
	ps_count_kk_tag_to_product = con.prepareStatement(count_kk_tag_to_product);
	ps_select_specials = con.prepareStatement(select_specials);
	ps_count_specials = con.prepareStatement(count_specials);
	ps_select_products_attributes = con.prepareStatement(select_products_attributes);
	ps_count_products_attributes = con.prepareStatement(count_products_attributes);

	ps_select_products_seq = con.prepareStatement(selectSequence("products_seq"));
	ps_select_specials_seq = con.prepareStatement(selectSequence("specials_seq"));
	ps_select_products_attributes_seq = con.prepareStatement(selectSequence("products_attributes_seq"));

	ps_select_products_price = con.prepareStatement(select_products_price);
	ps_update_products = con.prepareStatement(update_products);
	ps_select_minmax_products_id = con.prepareStatement(select_minmax_products_id);
    }

    /**
     * Field initializers run when the object is constructed, so every date copied from this field
     * is that construction time, not the time of each insert.
     */
    private final Timestamp now = new Timestamp(Calendar.getInstance().getTimeInMillis());

     // products table
    private int PRODUCTS_QUANTITY;
    private String PRODUCTS_MODEL;
    private String PRODUCTS_IMAGE;
    private BigDecimal PRODUCTS_PRICE;
    private Timestamp PRODUCTS_DATE_ADDED;
    private Timestamp PRODUCTS_DATE_AVAILABLE;
    private BigDecimal PRODUCTS_WEIGHT;
    private short PRODUCTS_STATUS;
    private int PRODUCTS_TAX_CLASS_ID;
    private int MANUFACTURERS_ID;
    private int PRODUCTS_ORDERED;
    private int PRODUCTS_INVISIBLE;
    private String PRODUCTS_SKU;
    private int PRODUCTS_TYPE;
    private String PRODUCTS_IMAGE2;
    private String PRODUCTS_IMAGE3;
    private String PRODUCTS_IMAGE4;
    /**
     * Holds -1 when the column was NULL, which setNonNegativeDecimal turns back into NULL on
     * insert.
     */
    private double PRODUCTS_PRICE_1;
    private double PRODUCTS_PRICE_2;
    private double PRODUCTS_PRICE_3;

    // products_description table
    private int[] LANGUAGE_IDS;
    private String[] PRODUCTS_NAMES;
    private String[] PRODUCTS_DESCRIPTIONS;
    private String[] PRODUCTS_URLS;
    private int[] PRODUCTS_VIEWEDS;
    private String[] PRODUCTS_COMPARISONS;

    // products_to_categories table
    private int CATEGORIES_ID;

    // kk_tag_to_product table
    private int[] TAG_IDS;
    private Timestamp[] DATE_ADDEDS;

    // specials table
    private BigDecimal[] SPECIALS_NEW_PRODUCTS_PRICES;
    private Timestamp[] SPECIALS_DATE_ADDEDS;
    private Timestamp[] SPECIALS_LAST_MODIFIEDS;
    private Timestamp[] EXPIRES_DATES;
    private Timestamp[] DATE_STATUS_CHANGES;
    private int[] STATUSS;

    // products_attributes table
    private int[] OPTIONS_IDS;
    private int[] OPTIONS_VALUES_IDS;
    private BigDecimal[] OPTIONS_VALUES_PRICES;
    private String[] PRICE_PREFIXS;
    private BigDecimal[] OPTIONS_VALUES_PRICE_1S;
    private BigDecimal[] OPTIONS_VALUES_PRICE_2S;
    private BigDecimal[] OPTIONS_VALUES_PRICE_3S;

     // updates
    private int MIN_PRODUCTS_ID;
    private int MAX_PRODUCTS_ID;
    /**
     * Source of random product ids for updateProduct; it is unseeded, so each run picks a
     * different sequence of ids.
     */
    private Random products_id_rand = new Random();

    /**
     * Loads the template that addProduct copies, so it must run before addProduct; until then the
     * arrays are null and addProduct fails. For each child table it runs a COUNT(*) query first,
     * sizes the arrays from that count, and then fills them from the matching select.
     */
    void initProduct(int products_id) throws SQLException
    {
	ps_select_products.setInt(1, products_id);
	ResultSet rs = ps_select_products.executeQuery();
	// Reads only the first row; date columns 5 and 6 are skipped and replaced with now.
	rs.next();
	 {
	    this.PRODUCTS_QUANTITY = rs.getInt(1);
	    this.PRODUCTS_MODEL = rs.getString(2);
	    this.PRODUCTS_IMAGE = rs.getString(3);
	    this.PRODUCTS_PRICE = rs.getBigDecimal(4);
	    this.PRODUCTS_DATE_ADDED = now;
	    this.PRODUCTS_DATE_AVAILABLE = now;
	    this.PRODUCTS_WEIGHT = rs.getBigDecimal(7);
	    this.PRODUCTS_STATUS = rs.getShort(8);
	    this.PRODUCTS_TAX_CLASS_ID = rs.getInt(9);
	    this.MANUFACTURERS_ID = rs.getInt(10);
	    this.PRODUCTS_ORDERED = rs.getInt(11);
	    this.PRODUCTS_INVISIBLE = rs.getInt(12);
	    this.PRODUCTS_SKU = rs.getString(13);
	    this.PRODUCTS_TYPE = rs.getInt(14);
	    this.PRODUCTS_IMAGE2 = rs.getString(15);
	    this.PRODUCTS_IMAGE3 = rs.getString(16);
	    this.PRODUCTS_IMAGE4 = rs.getString(17);

	    // getInt returns 0 for SQL NULL, so wasNull is the only way to tell a stored 0 from a
	    // NULL; NULL is recorded as -1.
	    this.PRODUCTS_PRICE_1 =  rs.getInt(18);;
	    if(rs.wasNull())
		this.PRODUCTS_PRICE_1 = -1;

	    this.PRODUCTS_PRICE_2 =  rs.getInt(19);;
	    if(rs.wasNull())
		this.PRODUCTS_PRICE_2 = -1;

	    this.PRODUCTS_PRICE_3 =  rs.getInt(20);
	    if(rs.wasNull())
		this.PRODUCTS_PRICE_3 = -1;
	}
	rs.close();

	ps_count_products_description.setInt(1, products_id);
	rs = ps_count_products_description.executeQuery();
	rs.next();
	int count = rs.getInt(1);
	rs.close();

	this.LANGUAGE_IDS = new int[count];
	this.PRODUCTS_NAMES =  new String[count];
	this.PRODUCTS_DESCRIPTIONS = new String[count];
	this.PRODUCTS_URLS = new String[count];
	this.PRODUCTS_VIEWEDS = new int[count];
	this.PRODUCTS_COMPARISONS = new String[count];

	ps_select_products_description.setInt(1, products_id);
	rs = ps_select_products_description.executeQuery();
	// The i < count bound keeps extra rows that appear after the count query out of the fixed-size
	// arrays; if fewer rows come back, the remaining slots keep their defaults of 0 or null.
	for(int i = 0; rs.next() && i < count; ++i) {
	    this.LANGUAGE_IDS[i] = rs.getInt(1);
	    this.PRODUCTS_NAMES[i] = rs.getString(2);
	    this.PRODUCTS_DESCRIPTIONS[i] = rs.getString(3);
	    this.PRODUCTS_URLS[i] = rs.getString(4);
	    this.PRODUCTS_VIEWEDS[i] = rs.getInt(5);
	    this.PRODUCTS_COMPARISONS[i] = rs.getString(6);
	}
	rs.close();

	// Only the first category row is kept, so each copy is linked to a single category.
	ps_select_products_to_categories.setInt(1, products_id);
	rs = ps_select_products_to_categories.executeQuery();
	rs.next();
	this.CATEGORIES_ID = rs.getInt(1);
	rs.close();

	ps_count_kk_tag_to_product.setInt(1, products_id);
	rs = ps_count_kk_tag_to_product.executeQuery();
	rs.next();
	count = rs.getInt(1);
	rs.close();

	this.TAG_IDS = new int[count];
	this.DATE_ADDEDS = new Timestamp[count];

	ps_select_kk_tag_to_product.setInt(1, products_id);
	rs = ps_select_kk_tag_to_product.executeQuery();
	for(int i = 0; rs.next() && i < count; ++i) {
	    this.TAG_IDS[i] = rs.getInt(1);
	    // Only TAG_ID comes from the database; every copied tag gets the construction time.
	    this.DATE_ADDEDS[i] = now;
	}
	rs.close();

	ps_count_specials.setInt(1, products_id);
	rs = ps_count_specials.executeQuery();
	rs.next();
	count = rs.getInt(1);
	rs.close();

	this.SPECIALS_NEW_PRODUCTS_PRICES = new BigDecimal[count];
	this.SPECIALS_DATE_ADDEDS = new Timestamp[count];
	this.SPECIALS_LAST_MODIFIEDS = new Timestamp[count];
	this.EXPIRES_DATES = new Timestamp[count];
	this.DATE_STATUS_CHANGES = new Timestamp[count];
	this.STATUSS = new int[count];

	ps_select_specials.setInt(1, products_id);
	rs = ps_select_specials.executeQuery();
	// Column 1 (SPECIALS_ID) is not read because addProduct draws a new id from specials_seq for
	// each copy. The added, modified and status-change dates are reset to now, while the expiry
	// date and status are kept.
	for(int i = 0; rs.next() && i < count; ++i) {
	    this.SPECIALS_NEW_PRODUCTS_PRICES[i] = rs.getBigDecimal(2);
	    this.SPECIALS_DATE_ADDEDS[i] = now;
	    this.SPECIALS_LAST_MODIFIEDS[i] = now;
	    this.EXPIRES_DATES[i] = rs.getTimestamp(5);
	    this.DATE_STATUS_CHANGES[i] = now;
	    this.STATUSS[i] = rs.getInt(7);
	}
	rs.close();

	ps_count_products_attributes.setInt(1, products_id);
	rs = ps_count_products_attributes.executeQuery();
	rs.next();
	count = rs.getInt(1);
	rs.close();

	this.OPTIONS_IDS = new int[count];
	this.OPTIONS_VALUES_IDS = new int[count];
	this.OPTIONS_VALUES_PRICES = new BigDecimal[count];
	this.PRICE_PREFIXS = new String[count];
	this.OPTIONS_VALUES_PRICE_1S = new BigDecimal[count];
	this.OPTIONS_VALUES_PRICE_2S = new BigDecimal[count];
	this.OPTIONS_VALUES_PRICE_3S = new BigDecimal[count];

	ps_select_products_attributes.setInt(1, products_id);
	rs = ps_select_products_attributes.executeQuery();
	// Column 1 (PRODUCTS_ATTRIBUTES_ID) is skipped for the same reason: addProduct gives each
	// copied attribute a fresh sequence value.
	for(int i = 0; rs.next() && i < count; ++i) {
	    this.OPTIONS_IDS[i] = rs.getInt(2);
	    this.OPTIONS_VALUES_IDS[i] = rs.getInt(3);
	    this.OPTIONS_VALUES_PRICES[i] = rs.getBigDecimal(4);
	    this.PRICE_PREFIXS[i] = rs.getString(5);
	    this.OPTIONS_VALUES_PRICE_1S[i] = rs.getBigDecimal(6);
	    this.OPTIONS_VALUES_PRICE_2S[i] = rs.getBigDecimal(7);
	    this.OPTIONS_VALUES_PRICE_3S[i] = rs.getBigDecimal(8);
	}
	rs.close();
    }

    /**
     * Must run before updateProduct, which picks its ids from the range stored here; the printed
     * range helps to check the chosen ids.
     */
    void initUpdate() throws SQLException
    {
     ResultSet rs = ps_select_minmax_products_id.executeQuery();
     rs.next();
     this.MIN_PRODUCTS_ID = rs.getInt(1);
     this.MAX_PRODUCTS_ID = rs.getInt(2);
     rs.close();
     System.out.println("max products id:"+this.MAX_PRODUCTS_ID+" min products_id:"+ this.MIN_PRODUCTS_ID);
    }

    /**
     * Inserts one copy of the loaded template under a new products_seq id, then one child row per
     * array entry in each child table. The parent row goes in first so the child rows refer to an
     * existing product id. Each executeUpdate adds one to updateCount. For example, 2
     * descriptions, 1 category, 3 tags, 0 specials and 1 attribute give 8.
     */
    void addProduct() throws SQLException
    {
	// Drawn once and reused by every child insert below, so all rows of this copy share the same
	// product id.
	int PRODUCTS_ID = getSequence(ps_select_products_seq);
	this.ps_insert_products.setInt(1, PRODUCTS_ID);
	this.ps_insert_products.setInt(2, this.PRODUCTS_QUANTITY);
	this.ps_insert_products.setString(3, this.PRODUCTS_MODEL);
	this.ps_insert_products.setString(4, this.PRODUCTS_IMAGE);
	this.ps_insert_products.setBigDecimal(5, this.PRODUCTS_PRICE);
	this.ps_insert_products.setTimestamp(6, this.PRODUCTS_DATE_ADDED);
	this.ps_insert_products.setTimestamp(7, this.PRODUCTS_DATE_AVAILABLE);
	this.ps_insert_products.setBigDecimal(8, this.PRODUCTS_WEIGHT);
	this.ps_insert_products.setShort(9, this.PRODUCTS_STATUS);
	this.ps_insert_products.setInt(10, this.PRODUCTS_TAX_CLASS_ID);
	this.ps_insert_products.setInt(11, this.MANUFACTURERS_ID);
	this.ps_insert_products.setInt(12, this.PRODUCTS_ORDERED);
	this.ps_insert_products.setInt(13, this.PRODUCTS_INVISIBLE);
	this.ps_insert_products.setString(14, this.PRODUCTS_SKU );
	this.ps_insert_products.setInt(15, this.PRODUCTS_TYPE);
	this.ps_insert_products.setString(16, this.PRODUCTS_IMAGE2);
	this.ps_insert_products.setString(17, this.PRODUCTS_IMAGE3);
	this.ps_insert_products.setString(18, this.PRODUCTS_IMAGE4);

	// The extra prices go through setNonNegativeDecimal, so a -1 sentinel becomes NULL rather than
	// a negative decimal.
	setNonNegativeDecimal(this.ps_insert_products, 19, this.PRODUCTS_PRICE_1);
	setNonNegativeDecimal(this.ps_insert_products, 20, this.PRODUCTS_PRICE_2);
	setNonNegativeDecimal(this.ps_insert_products, 21, this.PRODUCTS_PRICE_3);
	this.ps_insert_products.executeUpdate();		
	updateCount++;
	
	// The arrays run in parallel and share one length, set in initProduct, so index i always
	// refers to the same description row.
	for(int i = 0; i < this.LANGUAGE_IDS.length; i++ ){
	    this.ps_insert_products_description.setInt(1, PRODUCTS_ID);
	    this.ps_insert_products_description.setInt(2, this.LANGUAGE_IDS[i]);
	    this.ps_insert_products_description.setString(3, this.PRODUCTS_NAMES[i]);
	    this.ps_insert_products_description.setString(4, this.PRODUCTS_DESCRIPTIONS[i]);
	    this.ps_insert_products_description.setString(5, this.PRODUCTS_URLS[i]);
	    this.ps_insert_products_description.setInt(6, this.PRODUCTS_VIEWEDS[i]);
	    this.ps_insert_products_description.setString(7, this.PRODUCTS_COMPARISONS[i]);
	    this.ps_insert_products_description.executeUpdate();	    
	    updateCount++;
	}

	this.ps_insert_products_to_categories.setInt(1, PRODUCTS_ID);
	this.ps_insert_products_to_categories.setInt(2, this.CATEGORIES_ID);
	this.ps_insert_products_to_categories.executeUpdate();	
	updateCount++;
	
	for(int i = 0; i < this.TAG_IDS.length; ++i ) {
	    this.ps_insert_kk_tag_to_product.setInt(1, this.TAG_IDS[i]);
	    this.ps_insert_kk_tag_to_product.setInt(2, PRODUCTS_ID);
	    this.ps_insert_kk_tag_to_product.setTimestamp(3, this.DATE_ADDEDS[i]);
	    this.ps_insert_kk_tag_to_product.executeUpdate();	    
	    updateCount++;
	}

	// Each special row draws its own specials_seq value, so copying a product with 3 specials uses
	// 3 new special ids.
	for(int i = 0; i < this.SPECIALS_NEW_PRODUCTS_PRICES.length; ++i ) {
	    this.ps_insert_specials.setInt(1, getSequence(this.ps_select_specials_seq));
	    this.ps_insert_specials.setInt(2, PRODUCTS_ID);
	    this.ps_insert_specials.setBigDecimal(3, this.SPECIALS_NEW_PRODUCTS_PRICES[i]);
	    this.ps_insert_specials.setTimestamp(4, this.SPECIALS_DATE_ADDEDS[i]);
	    this.ps_insert_specials.setTimestamp(5, this.SPECIALS_LAST_MODIFIEDS[i]);
	    this.ps_insert_specials.setTimestamp(6, this.EXPIRES_DATES[i]);
	    this.ps_insert_specials.setTimestamp(7, this.DATE_STATUS_CHANGES[i]);
	    this.ps_insert_specials.setInt(8, this.STATUSS[i]);
	    this.ps_insert_specials.executeUpdate(); 
	    updateCount++;
	}

	// Like specials, each attribute row takes a new products_attributes_seq value as its primary
	// key.
	for(int i = 0; i < this.OPTIONS_IDS.length; ++i ) {
	    this.ps_insert_products_attributes.setInt(1, getSequence(this.ps_select_products_attributes_seq));
	    this.ps_insert_products_attributes.setInt(2, PRODUCTS_ID);
	    this.ps_insert_products_attributes.setInt(3, this.OPTIONS_IDS[i]);
	    this.ps_insert_products_attributes.setInt(4, this.OPTIONS_VALUES_IDS[i]);
	    this.ps_insert_products_attributes.setBigDecimal(5, this.OPTIONS_VALUES_PRICES[i]);
	    this.ps_insert_products_attributes.setString(6, this.PRICE_PREFIXS[i]);
	    this.ps_insert_products_attributes.setBigDecimal(7, this.OPTIONS_VALUES_PRICE_1S[i]);
	    this.ps_insert_products_attributes.setBigDecimal(8, this.OPTIONS_VALUES_PRICE_2S[i]);
	    this.ps_insert_products_attributes.setBigDecimal(9, this.OPTIONS_VALUES_PRICE_3S[i]);
	    this.ps_insert_products_attributes.executeUpdate(); 
	    updateCount++;
	}
    }
    /**
     * Incremented once per executeUpdate call, including updates that matched no row; main prints
     * it and derives the rate from it.
     */
    int updateCount = 0;
  
    /**
     * Picks a product id at random within the range loaded by initUpdate, locks its row with FOR
     * UPDATE, and writes each of its three extra prices back one higher. The caller must commit to
     * release the lock.
     */
    void updateProduct() throws SQLException
    {
     int products_id = this.products_id_rand.nextInt();
     if(products_id < 0)
      products_id = products_id * -1;
     // Maps the non-negative random value into MIN..MAX. For example, with MIN 1, MAX 28 and a
     // random value of 100, the range holds 28 values, 100 % 28 = 16, and 16 + 1 = 17.
     products_id = products_id % (this.MAX_PRODUCTS_ID - this.MIN_PRODUCTS_ID+1)+this.MIN_PRODUCTS_ID; 
     this.ps_select_products_price.setInt(1, products_id);
     ResultSet rs = this.ps_select_products_price.executeQuery();
     // Ids inside the range can still be missing (gaps left by deletes or sequence caching); such
     // an id is reported and skipped without counting an update.
     boolean b = rs.next();
     if (!b) {
         System.out.println("FAILED to update products price:"+products_id);
         return;
     }
     // NULL prices read as 0 here, so they are written back as 1.
     int p1=rs.getInt(1);
     int p2=rs.getInt(2);
     int p3=rs.getInt(3);
     p1++;
     p2++;
     p3++;
     double new_price_1=p1;
     double new_price_2=p2;
     double new_price_3=p3;

     setNonNegativeDecimal(this.ps_update_products, 1, new_price_1);
     setNonNegativeDecimal(this.ps_update_products, 2, new_price_2);
     setNonNegativeDecimal(this.ps_update_products, 3, new_price_3);
     this.ps_update_products.setInt(4,products_id);
     int n=this.ps_update_products.executeUpdate();
     updateCount++;
     if (n<=0)
      System.out.println("FAILED to update products:"+products_id);

    }


    /**
     * Commits only in manual-commit mode; with autocommit on, each statement has already been
     * committed and calling commit is not needed.
     */
    void commit() throws SQLException
    {
		if (!con.getAutoCommit())
			con.commit();
    }

    void close() throws SQLException
    {
    	con.close();
    }
   /**
    * Loads the template once, then inserts count copies and commits after every 100. For example,
    * count 250 commits after copies 100 and 200, and the final commit covers the last 50.
    */
   static void addProducts(Writer writer, int base_product_id, int count)
       throws SQLException,InterruptedException
   {
     writer.initProduct(base_product_id);

     int batch = 0;
     for(int i = 0; i < count; ++i) {
         writer.addProduct();
         // The think time is applied only after a batch commit, so with count below 100 the loop
         // never sleeps.
         if(++batch >= 100) {
       		writer.commit();
       		batch = 0;
                if(thinkTime > 0)
                  Thread.sleep(thinkTime);
         }
     }
     // Covers the rows left after the last full batch; when count is a multiple of 100 it has
     // nothing new to commit.
     writer.commit();
   }

   /**
    * Commits after every single update, which also releases the FOR UPDATE lock before the next
    * random id is picked.
    */
   static void updateProducts(Writer writer, int count)
       throws SQLException,InterruptedException
   {
    writer.initUpdate();
    for(int i = 0; i < count; ++i) {
       writer.updateProduct();
       writer.commit();
       if(thinkTime > 0)
          Thread.sleep(thinkTime);
    }
   }

   /**
    * Returns false only when there are no arguments, and main then prints help. Plain arguments
    * are base product ids; for example, "42" adds 42, and a non-numeric one throws
    * NumberFormatException. "-count:5" stores count=5, and a flag without a value such as "-all"
    * stores all=all, using its own name as the value.
    */
   static boolean parseArgs(String[] args, Properties props, ArrayList<Integer> productIDs)
   {
      if (args.length == 0)
         return false;

      for (int i = 0; i < args.length; i++) {
         if (args[i].charAt(0) != '-')
            productIDs.add(Integer.parseInt(args[i]));
         else {
            String s = args[i].substring(1);
            int index = s.indexOf(":");
            // An index of 0 (as in "-:x") is treated like a flag without a value, so the whole
            // text after the dash becomes both key and value.
            if (index <= 0)
               props.put(s, s);
            else {
               String n = s.substring(0, index);
               String v = s.substring(index + 1);
               props.put(n, v);
            }
         }
      }

      return true;
   }

   static void help()
   {
      System.out.println("Usage: java com.ibm.agent.soliddb.samples.konakart.Writer {args}");
      System.out.println("-url:jdbc url. a default for solidDB is jdbc:solid://localhost:3000/cetaadmin/cetaadmin. a default for db2 is jdbc:db2://localhost:50000/konakart");
      System.out.println("-user:<user> user string. default is cetaadmin");
      System.out.println("-password:<password> password string. default is cetaadmin");
      System.out.println("-type:<db2 | solid>. default is solid");
      System.out.println("-count:<integer>. default is 1");
      System.out.println("-autocommit:<true | false>. default is true");
      System.out.println("-all");
      System.out.println("-update:<repeat> update products. <repeat> is the number of iteration");
      System.out.println("-time:<thinktime> default is 0 msec.");
   }

   /**
    * Settings come from the parsed properties with the defaults below. isSolid is set before
    * initDatabase and before the Writer is built, because both read it. Timing starts just before
    * the selected work and stops after it, so connecting and preparing statements are not included
    * in the elapsed time.
    */
   public static void main( String[] args ) 
      throws SQLException, ClassNotFoundException, InterruptedException
   {
      int count = 1;
      ArrayList<Integer> base_product_ids = new ArrayList<Integer>();
      Properties params = new Properties();

      if (!parseArgs(args, params, base_product_ids)) {
         help();
         return;
      }

      boolean all = false;

      // Any -type value other than db2 (ignoring case), including a misspelling, selects solid
      // mode.
      String t = params.getProperty("type", "solid");
	  if (t.equalsIgnoreCase("db2"))
		   isSolid = false;
	  else
		   isSolid = true;

      String s = params.getProperty("count", "1");
      count = Integer.parseInt(s);

      // Properties.contains checks values, not keys; it matches here because "-all" is stored with
      // the value "all".
      if (params.contains("all"))
         all = true;
      
      s = params.getProperty("time", "0");
      thinkTime = Long.parseLong(s);

      // With no ids on the command line, product 13 is used as the only base.
      if (base_product_ids.size() == 0)
         base_product_ids.add(13);

      String url = params.getProperty("url",
         "jdbc:solid://localhost:3000/cetaadmin/cetaadmin");
      String user = params.getProperty("user", "cetaadmin");
      String password = params.getProperty("password", "cetaadmin");

      initDatabase();
      Writer writer = new Writer(url, user, password);
      // parseBoolean yields true only for "true" in any case, so any other -autocommit value turns
      // autocommit off and makes the commit calls effective.
      writer.con.setAutoCommit(Boolean.parseBoolean(params.getProperty("autocommit", "true")));

      // A bare "-update" is stored with the value "update", which is why the value is compared
      // with that word below; "-update:5" stores "5".
      s = params.getProperty("update");
      long st = System.currentTimeMillis();
      // In update mode, the -update repeat number (or count when it is absent or count is given) is
      // the number of update iterations and base product ids are ignored.
      if (s != null)
         updateProducts(writer, params.getProperty("count") == null && !s.equals("update") ? Integer.parseInt(s) : count);
      else {
         // With -all, base products 1 to 28 are each copied count times, and any ids given on the
         // command line are ignored.
         if (all) {
            for (int base_product_id = 1;
                 base_product_id <= 28; base_product_id++)
               addProducts(writer, base_product_id, count);
         }
         else {
            for (Integer base_product_id: base_product_ids)
               addProducts(writer, base_product_id, count);
         }
      }
      long ed = System.currentTimeMillis();
      long elaps = ed - st;
      // Gives statements per second: 500 updates in 2000 ms give 500 / 2000 * 1000 = 250. If no
      // time has passed, double division by zero prints Infinity, or NaN when updateCount is also
      // 0.
      double tps = (double) writer.updateCount/elaps*1000.0;
      System.out.println("updated count:"+writer.updateCount);
      System.out.println("think time (msec):"+thinkTime);
      System.out.println("elapsed time (msec):"+elaps);
      System.out.println("update count/sec:"+tps);
      writer.close();
   }
}
