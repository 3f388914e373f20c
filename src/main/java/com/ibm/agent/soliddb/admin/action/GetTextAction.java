/*
 * Fetches text files from the nodes and recreates them locally. The constructor takes the pattern
 * from the second token, process resolves it with FileList and reads each file through
 * NodeAgent.getTextFile into a Data entry, and completed writes each entry under a directory named
 * after its host, keeping the entry's relative path. Before writing, completed checks that the
 * canonical target stays inside the host directory, and makeFile creates the directories in
 * between.
 */
package com.ibm.agent.soliddb.admin.action;

import com.ibm.agent.soliddb.admin.Action;
import com.ibm.agent.soliddb.admin.InvalidActionException;
import com.ibm.agent.soliddb.admin.nodeagent.NodeAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Set;

public class GetTextAction
    extends Action
{
    private static final long serialVersionUID = -6408851309135011388L;
  
    String fileName;

    ArrayList<Data> dataList;





    public GetTextAction(String hostnames[], String[] command) throws InvalidActionException
    {
        super(command);

        FileInputStream fin = null;
        try{
            // A command with only the name token is rejected; the catch below rewraps it with the
            // same message.
            if(command.length <= 1){
                throw new InvalidActionException("syntax error: gettext < file> {at <hostname>}");
            }

 
            this.fileName = command[1];
        }catch(Exception e){
            throw new InvalidActionException(e.getMessage());
        }finally{
            if(fin != null){
                try{ fin.close(); }catch (IOException e){}
            }
        }
    }

    public void process(NodeAgent agent)
    {
        dataList = new ArrayList<Data>();

        FileList flist = new FileList(fileName);
        Collection<File> files = flist.getFiles();
		

        for(File f:files){
            try{
                // The size reported below is String.length(), a count of chars in the returned
                // text.
                String content = agent.getTextFile(f);

                String message = f + " was obtained (" + content.length() + " bytes)";
                Data data = new Data(f.getPath(), content, message);
                dataList.add(data);
            }catch (Exception e) {
                // A failed read stores null path and content; in completed, new File(dir, null)
                // then throws and is caught for that entry alone.
                Data data = new Data(null, null, e.getMessage());
                dataList.add(data);
            }
        }
    }

    /**
     * gets the obtained files.
     * @return the list of Data objects
     */
    public Object getResult()
    {
        return dataList;
    }

    public void completed(HashMap<String,Object> results)
    {
        if (results == null) return;

        Set<String> hosts = results.keySet();
        for(String h:hosts){
            File file = null;
            FileWriter fout = null;
            PrintWriter pw = null;

            Object o = results.get(h);
            if(o instanceof ArrayList){
                ArrayList<Data> dataList;

        
                try{

                    // The host key names a local directory under the working directory, made once
                    // per host before any entry is written.
                    File dir = new File(h);
                    if (! dir.exists()) 
                        dir.mkdir();
                    dataList = (ArrayList<Data>)o;

                    for(Data data:dataList){
                        try{
                            // Canonical resolution removes ".." steps, so for host h a path of
                            // ../x resolves beside h, fails the prefix test and is refused.
                            File target = new File(dir, data.path).getCanonicalFile();
                            if(!target.toPath().startsWith(dir.getCanonicalFile().toPath())){
                                throw new IOException(data.path + " is outside of " + dir.getAbsolutePath());
                            }
                            // The file itself is built by makeFile, which also creates any missing
                            // directories along the path.
                            file = makeFile(dir, data.path);
                            fout = new FileWriter(file);
                            pw = new PrintWriter(fout);
                            pw.print(data.content);
                            pw.flush();
                        }catch (Exception e) {
                            // A failure affects only this entry; the loop goes on with the next
                            // one.
                            e.printStackTrace();
                        }finally{
                            // Closed per entry so each file is complete before the next one is
                            // opened.
                            if(pw != null) pw.close();
                            if(fout != null) try{ fout.close(); }catch (IOException e){}
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
		
            }
        }
    }


    // creates the intermediate directories of path under dir
    private File
    makeFile(File dir, String path)
    {
        // Splits on the platform separator, unlike FileList's "/", creating each missing level
        // with mkdir; for a/b/c.txt under h it makes h/a and h/a/b and returns h/a/b/c.txt.
        String p = path;
        File parent = dir;

        while(true){
            int index = p.indexOf(File.separator);
            if(index < 0){
                return new File(parent, p);
            }


            String d = p.substring(0, index);
            p = p.substring(index+1);

            File f = new File(parent, d);
            if(!f.exists()) f.mkdir();
            parent = f;
        }
    }

    

    /**
     * One fetched text file: its node-side path, its content, and the message that print shows.
     */
    static class Data
        implements Serializable
    {
        private static final long serialVersionUID = -8077647763652592273L;
        String path;
        String content;
        String message;
        Data(String path, String content, String m) { 
            this.path = path;
            this.content = content; 
            this.message = m;
        }

        public String toString()
        {
            return message;
        }
    }    

}
