/*
 * Carries one statement's SQL name, table name, original and replacement SQL text, and a list of
 * parameter beans, and serializes itself through Externalizable. Only the table name, SQL name and
 * parameter list are written; both SQL texts are transient and come back null after reading.
 * Deserialization uses the no-argument constructor, then readExternal reads the fields in the same
 * order that writeExternal wrote them.
 */
package com.ibm.agent.soliddb.jdbc.config;

import com.ibm.agent.soliddb.jdbc.impl.CETAParameterBean;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;

/**
 * 下位JDBCドライバのStatementに関する情報を保持するクラス。
 */

public class CETAPluginStatementInfo implements Externalizable {
        /**
         * SQL名(sqlNameとする)。
         */
        private String sqlName;
        /**
         * テーブル名(tableName)。
         */
        private String tableName;
        /**
         * SQL(sqlText)。シリアライズ対象外。
         */
        private transient String sqlText;
   /**
   * 置換後のSQL(sqlReplaceText)。未設定の場合はsqlTextが使われる。シリアライズ対象外。
   */
        private transient String sqlReplaceText;

        private ArrayList<CETAParameterBean> valueArrayList = new ArrayList<CETAParameterBean>(10);

        public CETAPluginStatementInfo() { }

	public CETAPluginStatementInfo(String sqlName, String sqlText, String sqlReplaceText, String tableName) {
                this.sqlName = sqlName;
		this.sqlText = sqlText;
		this.sqlReplaceText = sqlReplaceText;
                this.tableName = tableName;
	}

        public String getSqlName() {
           return sqlName;
        }

        public String getSqlText() {
           return sqlText;
        }

	public String getSqlReplaceText() {
                // Falls back to the original text, so callers get the replacement SQL when one was
                // given and the plain SQL otherwise.
                if (sqlReplaceText == null) return sqlText;
                else return sqlReplaceText;
        }

        public String getTableName() {
           return tableName;
        }

	public ArrayList<CETAParameterBean> getValueArrayList() {
		return valueArrayList;
        }

        /**
         * The copy shares the four strings but starts with an empty parameter list, so parameters
         * added to this instance are not carried over.
         */
        public CETAPluginStatementInfo copy() {
          return new CETAPluginStatementInfo(sqlName, sqlText, sqlReplaceText, tableName);
        }

        public String toString() {
          StringBuffer sb = new StringBuffer("StatementInfo:");
          sb.append(sqlName);
          sb.append(":");
          sb.append(tableName);
          sb.append(":{");
          for (CETAParameterBean b : valueArrayList) {
            sb.append(b);
            sb.append(",");
          }
          sb.append("}");
          return sb.toString();
        }

  public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
    tableName = in.readUTF();
    sqlName = in.readUTF();

    int len = in.readInt();
    for (int i=0; i<len; i++) {

      CETAParameterBean p = new CETAParameterBean();
      // Entries are appended, so reading into an instance that already holds parameters keeps the
      // old ones ahead of the new.
      p.readExternal(in);
      valueArrayList.add(p);
    }

  }

  public void writeExternal(ObjectOutput out) throws IOException {
    out.writeUTF(tableName);
    out.writeUTF(sqlName);

    out.writeInt(valueArrayList.size());
    for (int i=0; i<valueArrayList.size(); i++) {
      valueArrayList.get(i).writeExternal(out);
    }
  }

}
