/*
 * Holds the latest ticker event of one stock: its stock id, event id, price, time and server name.
 * Objects are built either with the full constructor or, on deserialization, with the no-arg
 * constructor followed by readExternal, so the two external methods must keep the same field
 * order: int, long, double, long, then a UTF string.
 */
package com.ibm.agent.soliddb.samples.ticker.aggregation;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * TickerAggregationEvent class represents latest aggregation event of a stock
 */
class TickerAggregationEvent implements Externalizable {
    
    private int stockid;
    private long eventid;
    private double price;
    private long time;
    private String server;
    
    public TickerAggregationEvent() {
        // no-arg constructor required for deserialization
    }
    
    public TickerAggregationEvent(int stockid, long eventid, double price, long time, String server) {
        this.stockid = stockid;
        this.eventid = eventid;
        this.price = price;
        this.time = time;
        this.server = server;
    }
    
    public int getStockID() {
        return stockid;
    }
    
    public long getEventID() {
        return eventid;
    }
    

    public double getPrice() {
        return price;
    }
    
    public long getTime() {
        return time;
    }
    
    public String getServer() {
        return server;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException,
            ClassNotFoundException {
        
        // Fields are read in exactly the order writeExternal writes them; changing the order on
        // one side only would shift every later value into the wrong field.
        stockid = in.readInt();
        eventid = in.readLong();
        price = in.readDouble();
        time = in.readLong();
        server = in.readUTF();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(stockid);
        out.writeLong(eventid);
        out.writeDouble(price);
        out.writeLong(time);
        out.writeUTF(server);
    }
}
