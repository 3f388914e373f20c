/*
 * Holds a byte array: either the byte[] passed in, or a new zero-filled array whose length is the
 * seed parsed as an int.
 */
package com.ibm.agent.tool.solid.pmeasure;

public class BytesValue extends ParamValue {

    public BytesValue(PMeasure pm, int type) {
        super(pm, type);
    }

    @Override
    public void setParam(Object seed) {
        super.setParam(seed);
        if(seed instanceof byte[]){
            value = seed;
        }else{
            int len = Integer.parseInt(seed.toString());
            byte[] b = new byte[len];
            for(int i=0; i<b.length; i++){
                b[i] = 0;
            }
        
            value = b;
        }
    }
    
    /**
     * Prints the length followed by the array's identity text rather than its contents, e.g.
     * "byte[16]:" plus that text; any failure gives the error marker.
     */
    @Override
    public String toString(){
        try{
            Object v = getValue();
            if(v == null){
                return "null";
            }
            byte[] b = (byte[])value;
            return "byte[" + b.length + "]:" + b.toString();
        }catch(Exception e){
            return "#####error#####";
        }
    }
}
