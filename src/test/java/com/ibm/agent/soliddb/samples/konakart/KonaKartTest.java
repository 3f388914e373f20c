package com.ibm.agent.soliddb.samples.konakart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.Server;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class KonaKartTest {
	/** The KonaKart tables in the plainest form the samples' SQL implies. */
	private static final String[] TABLES = {
			"CREATE TABLE categories (last_modified TIMESTAMP, categories_id INT, parent_id INT, categories_image VARCHAR(255), sort_order INT, custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255))",
			"CREATE TABLE categories_description (categories_name VARCHAR(255), categories_id INT, language_id INT)",
			"CREATE TABLE configuration (configuration_id INT, configuration_key VARCHAR(255), configuration_value VARCHAR(255), last_modified TIMESTAMP)",
			"CREATE TABLE customers (customers_id INT, customers_firstname VARCHAR(255), customers_lastname VARCHAR(255), customers_dob TIMESTAMP, customers_email_address VARCHAR(255), customers_default_address_id INT, customers_fax VARCHAR(255), customers_gender VARCHAR(255), customers_newsletter INT, customers_telephone VARCHAR(255), customers_type INT, customers_group_id INT, custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255), custom4 VARCHAR(255), custom5 VARCHAR(255))",
			"CREATE TABLE customers_basket (customers_basket_id INT, customers_basket_date_added TIMESTAMP, customers_basket_quantity INT, final_price DECIMAL(15,4), products_id VARCHAR(255), custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255), custom4 VARCHAR(255), custom5 VARCHAR(255), customers_id INT)",
			"CREATE TABLE customers_basket_attributes (customers_id INT, products_id VARCHAR(255), products_options_id INT, products_options_value_id INT)",
			"CREATE TABLE customers_info (global_product_notifications INT, customers_info_id INT)",
			"CREATE TABLE geo_zones (geo_zone_id INT)",
			"CREATE TABLE kk_category_to_tag_group (tag_group_id INT, categories_id INT)",
			"CREATE TABLE kk_tag (tag_id INT, language_id INT, name VARCHAR(255), sort_order INT)",
			"CREATE TABLE kk_tag_group (tag_group_id INT, language_id INT, name VARCHAR(255), description VARCHAR(255))",
			"CREATE TABLE kk_tag_group_to_tag (tag_id INT, tag_group_id INT)",
			"CREATE TABLE kk_tag_to_product (products_id INT, date_added TIMESTAMP, tag_id INT)",
			"CREATE TABLE languages (name VARCHAR(255), languages_id INT, code VARCHAR(255), image VARCHAR(255), directory VARCHAR(255), sort_order INT)",
			"CREATE TABLE manufacturers (manufacturers_name VARCHAR(255), manufacturers_id INT, manufacturers_image VARCHAR(255), custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255), custom4 VARCHAR(255), custom5 VARCHAR(255))",
			"CREATE TABLE manufacturers_info (languages_id INT, manufacturers_url VARCHAR(255), date_last_click TIMESTAMP, url_clicked INT, manufacturers_id INT)",
			"CREATE TABLE orders (orders_id INT)",
			"CREATE TABLE orders_products (orders_id INT, products_id INT)",
			"CREATE TABLE products (products_price DECIMAL(15,4), products_date_added TIMESTAMP, products_date_available TIMESTAMP, products_id INT, products_image VARCHAR(255), products_image2 VARCHAR(255), products_image3 VARCHAR(255), products_image4 VARCHAR(255), products_model VARCHAR(255), products_price_1 DECIMAL(15,4), products_price_2 DECIMAL(15,4), products_price_3 DECIMAL(15,4), products_ordered INT, products_quantity INT, products_status INT, products_invisible INT, products_weight DECIMAL(15,4), products_tax_class_id INT, products_sku VARCHAR(255), products_type INT, products_file_path VARCHAR(255), products_content_type VARCHAR(255), custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255), custom4 VARCHAR(255), custom5 VARCHAR(255), manufacturers_id INT)",
			"CREATE TABLE products_attributes (options_values_price DECIMAL(15,4), options_values_price_1 DECIMAL(15,4), options_values_price_2 DECIMAL(15,4), options_values_price_3 DECIMAL(15,4), price_prefix VARCHAR(255), options_id INT, options_values_id INT, products_id INT, products_attributes_id INT)",
			"CREATE TABLE products_description (products_name VARCHAR(255), products_url VARCHAR(255), products_viewed INT, products_id INT, language_id INT, products_description VARCHAR(255), products_comparison VARCHAR(255))",
			"CREATE TABLE products_options (products_options_name VARCHAR(255), products_options_id INT, language_id INT)",
			"CREATE TABLE products_options_values (products_options_values_name VARCHAR(255), products_options_values_id INT, language_id INT)",
			"CREATE TABLE products_quantity (products_options VARCHAR(255), products_quantity INT, products_sku VARCHAR(255), products_id INT)",
			"CREATE TABLE products_to_categories (products_id INT, categories_id INT)",
			"CREATE TABLE products_to_products (id_to INT, relation_type INT, id_from INT, products_options VARCHAR(255), products_quantity INT)",
			"CREATE TABLE reviews (reviews_id INT, customers_name VARCHAR(255), customers_id INT, date_added TIMESTAMP, reviews_rating INT, reviews_read INT, products_id INT, custom1 VARCHAR(255), custom2 VARCHAR(255), custom3 VARCHAR(255))",
			"CREATE TABLE reviews_description (reviews_text VARCHAR(255), languages_id INT, reviews_id INT)",
			"CREATE TABLE specials (specials_new_products_price DECIMAL(15,4), status INT, expires_date TIMESTAMP, products_id INT, specials_id INT, specials_date_added TIMESTAMP, specials_last_modified TIMESTAMP, date_status_change TIMESTAMP)",
			"CREATE TABLE tax_rates (tax_rate DECIMAL(15,4), tax_zone_id INT, tax_class_id INT, tax_priority INT)",
			"CREATE TABLE zones_to_geo_zones (geo_zone_id INT, zone_country_id INT, zone_id INT)",
	};

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writerClonesAProductThenReaderRunsTheShopQueries() throws Exception {
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// the database solid.jdbc.SolidDriver reaches as jdbc:solid://localhost:port/dba/dba
		Server server = Server.createTcpServer("-tcpPort", "" + port, "-baseDir", tmp.getRoot().getPath(), "-ifNotExists").start();
		try (Connection con = DriverManager.getConnection("jdbc:h2:tcp://localhost:" + port + "/solid", "dba", "dba");
				Statement st = con.createStatement()) {
			for (String t : TABLES) {
				st.execute(t);
			}
			for (String s : new String[] { "products_seq", "specials_seq", "products_attributes_seq" }) {
				st.execute("CREATE SEQUENCE " + s + " START WITH 100");
			}
			st.execute("INSERT INTO products (products_id, products_quantity, products_model, products_price, products_status, "
					+ "products_price_1) VALUES (13, 5, 'M13', 9.99, 1, 8)");
			st.execute("INSERT INTO products_description (products_id, language_id, products_name) VALUES (13, 1, 'thirteen')");
			st.execute("INSERT INTO products_to_categories VALUES (13, 3)");
			st.execute("INSERT INTO kk_tag_to_product (tag_id, products_id) VALUES (7, 13)");
			st.execute("INSERT INTO specials (specials_id, products_id, specials_new_products_price, status) VALUES (1, 13, 7.5, 1)");
			st.execute("INSERT INTO products_attributes (products_attributes_id, products_id, options_id, options_values_id, "
					+ "price_prefix) VALUES (1, 13, 2, 4, '+')");

			String url = "-url:jdbc:solid://localhost:" + port + "/dba/dba";
			String out = run(true, url, "-count:2");
			assertTrue(out, out.contains("updated count:12"));
			ResultSet rs = st.executeQuery("SELECT COUNT(*), MAX(products_id), SUM(products_price_1) FROM products WHERE products_model='M13'");
			rs.next();
			assertEquals(3, rs.getInt(1));
			assertEquals(101, rs.getInt(2));
			assertEquals(24, rs.getInt(3));
			rs = st.executeQuery("SELECT COUNT(*) FROM specials WHERE products_id=101");
			rs.next();
			assertEquals(1, rs.getInt(1));

			out = run(false, url, "-type:solid");
			assertTrue(out, out.contains("doDynamicStatements: start... 0 end."));
			assertTrue(out, out.contains("doPreparedStatements: start... 0 end."));
		} finally {
			server.stop();
		}
	}

	private static String run(boolean writer, String... args) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buf, true));
		try {
			if (writer) {
				Writer.main(args);
			} else {
				Reader.main(args);
			}
		} finally {
			System.setOut(out);
		}
		return buf.toString();
	}
}
