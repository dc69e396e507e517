/*
 * Tracks one drawn route between two fixed endpoint positions as an ordered list of positions. It
 * also reports which positions drop off when the route is restarted, rewound or cut. Touches go
 * through startFromPosition, which restarts at an endpoint, and addPosition, which extends or
 * rewinds the route; each returns the released cells with endpoints trimmed off. The closed flag
 * marks a route running from one endpoint to the other.
 */
package com.lanbetor.pocketrailroad;

import java.util.ArrayList;
import java.util.List;

public class AnswerLine {
	public int beginPosition = -1;
	public int endPosition = -1;
	
	public boolean closed = false;
	
	public ArrayList<Integer> path;
	
	public AnswerLine(int begin,int end,int capacity){
		beginPosition = begin;
		endPosition = end;
		
		 path = new ArrayList<Integer>(capacity);		
	}
	
	public int  getLastOfPath(){
		return path.get(path.size()-1);
	}
	
	/**
	 * Step between the last two positions, e.g. a path ending [.., 4, 5] gives 1 and one ending
	 * [.., 5, 4] gives -1; 0 until two positions exist.
	 */
	public int getLastDir(){
		if(path.size() < 2) return 0;
		return path.get(path.size()-1)-path.get(path.size()-2);
	}
	
	public  List<Integer> startFromPosition(int position){
		List<Integer>  resultCleanArray = null;
		
		closed = false;
	    if(position == beginPosition) {
	    	resultCleanArray = new ArrayList<Integer>(path);
	    	trimCleanArray(resultCleanArray);
	    	path.clear();
	    	path.add(beginPosition);
	    } else if(position == endPosition) {
	    	resultCleanArray = new ArrayList<Integer>(path);
	    	trimCleanArray(resultCleanArray);
	    	path.clear();
	    	path.add(endPosition);
	    }  else {
	    	resultCleanArray = addPosition(position);
	    }
	    
	    return  resultCleanArray;
	}
	
	//返回  残存路径点
	public  List<Integer> addPosition(int position) {
		List<Integer>  resultCleanArray =  new ArrayList<Integer>();
		
		// While closed, positions not on the path are ignored and an empty list is returned;
		// positions already on the path still rewind it.
		if(closed  && path.indexOf(position) == -1 ) return resultCleanArray;  //闭路后的不处理
		
		// Revisiting a cell rewinds: with begin 3, end 7 and path [3,4,5,6,7], adding 5 cuts
		// [6,7], trims the endpoint 7, returns [6] and leaves [3,4,5] open.
		int foundIndex = path.lastIndexOf(position);
		if(foundIndex  == -1) {
			path.add(position);
		} else {
			//有之前的残存
		   resultCleanArray = new ArrayList<Integer>(path.subList(foundIndex+1, path.size()));
		   trimCleanArray(resultCleanArray);
		   path.subList(foundIndex+1, path.size()).clear();
		}
		
		if((position == endPosition  && path.get(0) == beginPosition) 
				|| (position == beginPosition  && path.get(0) == endPosition)){
			closed = true;
		} else {
			closed = false;
		}
		
		
		return resultCleanArray;
		
	}
	
	public void trimCleanArray(List<Integer>  cleanArray){
		if(cleanArray.size() > 0 ){
			int p  = cleanArray.get(cleanArray.size() - 1);
			if(p == beginPosition || p == endPosition) {
				cleanArray.remove(cleanArray.size() - 1);
			}
		}
		
		if(cleanArray.size() > 0 ){
			int p  = cleanArray.get(0);
			if(p == beginPosition || p == endPosition) {
				cleanArray.remove(0);
			}
		}
	}
	
	/**
	 * Cuts from the last occurrence of position inclusive; position must be on the path after
	 * index 0, because the cut and the closed check both index into the path.
	 */
	public  List<Integer> trimToPosition(int position) {
		int foundIndex = path.lastIndexOf(position);
		
		List<Integer> resultCleanArray = new ArrayList<Integer>(path.subList(foundIndex, path.size()));
		  
		// 头和尾防止端点
		trimCleanArray(resultCleanArray);
		
		path.subList(foundIndex, path.size()).clear();
		
		if((path.get(path.size()-1) == endPosition  && path.get(0) == beginPosition) 
				|| (path.get(path.size()-1) == beginPosition  && path.get(0) == endPosition)){
			closed = true;
		} else {
			closed = false;
		}
		
		return resultCleanArray;
	}
	
	public boolean isPathContains(int position){
		return path.lastIndexOf(position) != -1;
	}
}
