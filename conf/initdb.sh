# The solidDB server's init command (SolidDBTransactionCallback initDBCommand "%sh initdb.sh", run in the server's
# working directory after solidDB starts): runs createtables.sql on the listen port of the generated solid.ini.
# The classes come from CLASSPATH (target/classes and target/lib/* of the build).
port=$(sed -n 's/^Listen *= *tcp *//p' solid.ini)
java org.h2.tools.RunScript -driver solid.jdbc.SolidDriver -url jdbc:solid://localhost:$port/dba/dba -user dba -password dba -script createtables.sql
