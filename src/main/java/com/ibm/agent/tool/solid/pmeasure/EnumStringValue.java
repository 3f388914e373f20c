/*
 * Picks one string from a list. A seed in braces, e.g. "{a,b,c}", becomes the list, split on
 * commas without trimming, so "{a, b}" keeps " b". Any other seed is parsed as the index nextid.
 * getValue returns the entry at nextid, and nextVal picks a random index in 0..size-1.
 */
package com.ibm.agent.tool.solid.pmeasure;

import java.util.ArrayList;
import java.util.Random;

public class EnumStringValue extends ParamValue {
    
    Random rand = new Random();
    int nextid = 0;
    
    public EnumStringValue(PMeasure pm, int type) {
        super(pm, type);
    }
    
    @Override
    public void setParam(Object obj){
        String seed = obj.toString();
        super.setParam(seed);
        if(seed.startsWith("{")){
            // Drops the first and last characters, whatever the last one is.
            String s = seed.substring(1, seed.length()-1);
            String[] ss = s.split(",");
            ArrayList<String> list = new ArrayList<String>(1);
            for(int i=0; i<ss.length; i++){
                list.add(ss[i]);
            }
            
            value = list;
        }else{
            int n = Integer.parseInt(seed);
            nextid = n;
        }
    }
    
    /**
     * Throws when no list has been set or when nextid lies outside it, e.g. an index seed of 3
     * with three entries.
     */
    @Override
    public Object getValue() throws Exception{
        @SuppressWarnings("unchecked")
        ArrayList<String> list = (ArrayList<String>)value;
        return list.get(nextid);
    }

    @Override
    public void nextVal() throws Exception {
        @SuppressWarnings("unchecked")
        ArrayList<String> list = (ArrayList<String>)value;
        nextid = Math.abs(rand.nextInt(list.size()));
    }
}
