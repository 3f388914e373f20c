package com.ibm.agent.soliddb.samples.ticker.aggregation;

import com.ibm.agent.region.RegionManager;
import com.ibm.agent.soliddb.gridagent.GridAgent;

import java.io.Serializable;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Properties;

/**
 * Grid agent that reduces the tickerevent table to the newest event per stock and returns them as
 * a map keyed by stock id.
 */
public class TickerAggregationAgent implements GridAgent, Serializable {

	private static final long serialVersionUID = -4070544584471649772L;

	private static final String COMPONENT = TickerAggregationAgent.class
			.getSimpleName();

	private HashMap<Integer, TickerAggregationEvent> prevTickerEvents = new HashMap<Integer, TickerAggregationEvent>();

	/**
	 * no longer supported; always throws
	 */
	@Override
	public Object complete(Collection<Object> results) {
		System.out.println("********** " + COMPONENT + " complete **********");

		throw new RuntimeException(
				"XXXXXX error: complete method no longer has a connection argument. XXXXXX");
	}

	/**
	 * initialize method
	 */
	@Override
	public void initialize(Properties params) {
		System.out.println("********** " + COMPONENT + " initialize **********");
		System.out.println(params);

		// nothing to do
	}

	/**
	 * prepare method
	 */
	@Override
	public boolean prepare() {
		System.out.println("********** " + COMPONENT + " prepare **********");

		// nothing to do
		return true;
	}

	/**
	 * deletes the events up to the previously known events of each stock, then
	 * iterates the tickerevent table and maintains the latest ticker event for
	 * each stock
	 */
	@Override
	public Object process(Connection con) {
		System.out.println("********** " + COMPONENT + " process **********");

		PreparedStatement del = null;
		PreparedStatement query = null;

		try {
			// delete the events up to the previous event of each stock
			del = con
					.prepareStatement("delete from tickerevent where stockid=? and eventid <= ?");

			// Each entry deletes every row of its stock whose event id is at or below the stored
			// one. With an empty map, no rows are deleted.
			Collection<TickerAggregationEvent> col = prevTickerEvents.values();
			for (TickerAggregationEvent eve : col) {
				del.clearParameters();
				del.setInt(1, eve.getStockID());
				del.setLong(2, eve.getEventID());
				del.execute();
			}

			// iterate the table and maintain only the latest event for each
			// stock
			query = con
					.prepareStatement("select stockid, eventid, price, time from tickerevent");

			ResultSet rs = query.executeQuery();

			HashMap<Integer, TickerAggregationEvent> h = new HashMap<Integer, TickerAggregationEvent>();

			// Read once, so every event built in this pass carries the same server name.
			final String serverName = RegionManager.getServerName();

			while (rs.next()) {
				int tickerid = rs.getInt(1);
				long eventid = rs.getLong(2);
				double price = rs.getDouble(3);
				long time = rs.getLong(4);

				TickerAggregationEvent eve = h.get(tickerid); // null if not
																// found
				if (eve != null) {
					// Keeps the row with the highest event id whatever the row order, and on equal
					// ids the first row read stays. For example, events 7, 9, 8 for stock 1 leave
					// 9.
					if (eve.getEventID() < eventid) {
						h.put(tickerid, new TickerAggregationEvent(tickerid,
								eventid, price, time, serverName));
					}
				} else {
					h.put(tickerid, new TickerAggregationEvent(tickerid,
							eventid, price, time, serverName));
				}
			}

			System.out.println("********** loaded events:" + h.size()
					+ " **********");

			prevTickerEvents = h;
			return h;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Each statement is closed in its own try, so a failing close of one still lets the
			// other close.
			if (del != null) {
				try {
					del.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}

			if (query != null) {
				try {
					query.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
