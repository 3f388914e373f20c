/*
 * Writes one agent's entity as a CSV row when the export message arrives, then walks its
 * entity-set columns recursively so nested entities go to their own type's file. The writer map
 * comes from the message and is kept in a field that printEntitySet reads, so onMessage must store
 * it first. Several agents can share a writer, so the top-level type's writer is locked while an
 * entity is written. The returned agent key stands for success.
 */
package com.ibm.agent.exa.tool;

import com.ibm.agent.exa.AgentException;
import com.ibm.agent.exa.Message;
import com.ibm.agent.exa.MessageHandler;
import com.ibm.agent.exa.SimpleMessage;
import com.ibm.agent.exa.entity.Entity;
import com.ibm.agent.exa.entity.EntityMetaData;
import com.ibm.agent.exa.entity.EntitySet;

import java.io.PrintWriter;
import java.util.HashMap;

public class AgentDataExportMessageHandler extends MessageHandler {

  private static final String EMBEDDED_EXPORT_MESSAGE = "$EXPORT$";
  HashMap<String, PrintWriter> pwMap = null;
  
  /**
   * Returns the agent key so the exporter counts this agent as exported; any exception is printed
   * and rethrown to the caller.
   */
  public Object onMessage(final Message msg) throws Exception {

    try {
      SimpleMessage expMsg = (SimpleMessage)msg;
      pwMap = (HashMap<String, PrintWriter>)expMsg.get(EMBEDDED_EXPORT_MESSAGE);
      Entity entity = getEntity();
      EntityMetaData md = entity.getMetaData();
      String type = md.getType();
      PrintWriter pw = pwMap.get(type);
      boolean exist = false;
      // Holding the writer's lock keeps this entity's row, and the rows of its nested sets, from
      // interleaving with another agent's row in this file.
      synchronized (pw) {
        exist = printValuesOfEntity(entity, pw);
        if (exist) {
          int numCol = md.getColumnCount();
          for (int i=0; i<numCol; i++) {
            if (md.getColumnType(i) == 11) {
              EntitySet es = entity.getEntitySet(null, i);
              printEntitySet(es);
            }
          }
        }        
      }
      return getAgentKey();
    }
    catch (Exception e) {
      e.printStackTrace();
      throw e;
    }

  }
  
  /**
   * Prints one CSV line and returns whether the entity has an entity-set column. Type 7 values are
   * cast to byte[] and printed as two hex digits per byte, so {10, -1} gives 0aff. Type 6 values
   * are quoted with inner quotes doubled, so say "hi" becomes "say ""hi""".
   */
  private boolean printValuesOfEntity(Entity entity, PrintWriter pw) {

    EntityMetaData md = entity.getMetaData();
    int numCol = md.getColumnCount();
    boolean haveEs = false;
    for (int i=0; i<numCol; i++) {
      
      int type = md.getColumnType(i);
      Object v = entity.getObject(null, i);
      
      // entity set column
      if (type == 11) {
        haveEs = true;
        continue;
      }
      
      if (i != 0) pw.print(",");
      
      if (type == 7 && v != null) {
        
        byte[] b = (byte[])v;
        StringBuffer sb = new StringBuffer();
        for (int j=0; j<b.length; j++) {
          sb.append(String.format("%02x", b[j]));
        }
        pw.print(sb.toString());
        
      }
      else if (type == 6 && v != null) {
      
        String s = (String)v;
        s = s.replaceAll("\"", "\"\"");
        pw.print("\"" + s + "\"");
        
      }
      else {
      
        // A null value, of any type, prints as "null".
        pw.print(v);
        
      }
    }
    pw.println();
    
    return haveEs;
    
  }

  /**
   * An empty set prints nothing. The first entity's metadata and writer serve the whole set, and
   * exist comes from the last entity printed. Child sets are printed only after every row of this
   * set, recursing once per entity-set column and entity.
   */
  private void printEntitySet(EntitySet es) throws AgentException {
    
    int numEntity = es.size();
    if (numEntity == 0) return;
    
    Entity[] entities = es.getAllEntities();
    EntityMetaData md = entities[0].getMetaData();
    PrintWriter pw = pwMap.get(md.getType());
    boolean exist = false;
    int i;
    for (i=0; i<numEntity; i++) {
      exist = printValuesOfEntity(entities[i], pw);
    }
    if (exist) {
      int numCol = md.getColumnCount();
      for (int j=0; j<numCol; j++) {
        if (md.getColumnType(j) == 11) {
          for (i=0; i<numEntity; i++) {
            EntitySet childEs = entities[i].getEntitySet(null, j);
            printEntitySet(childEs);
          }
        }
      }
    }

  }

}
