/*
 * Draws a junction dot with two, three or four colored arms. Each setter clears the group, adds
 * the matching base image, sizes the group to it and lays the arm pieces over it. pieceColor
 * arguments are indices into the matching piece-texture lists. Arms pointing other ways reuse one
 * texture, mirrored by a negative scale around the piece's own center. Because every setter starts
 * with clear(), one instance can be reconfigured between shapes.
 */
package com.lanbetor.pocketrailroad.blocks;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanbetor.pocketrailroad.resources.BoardScreenResources;

/**
 * One of setBranch2(), setBranch3() or setBranch4() should be called first before any usage of this class
 */
public class BranchDot extends Group{

	public BranchDot(){
	}
	
	public void setBranch2(int pieceColor1, int pieceColor2){
		// clear() drops the images from any earlier setBranch call, so only the current shape is
		// drawn.
		this.clear();
		
		Image branchDot = new Image(BoardScreenResources.getInstance().dotBranch2);
		addActor(branchDot);
		
		this.setWidth(branchDot.getWidth());
		this.setHeight(branchDot.getHeight());
		
		Image pieceTop = new Image(BoardScreenResources.getInstance().dotBranch2Pieces.get(pieceColor1));
		addActor(pieceTop);
		// With the origin at its center, scale -1 flips the piece on both axes in place, i.e.
		// turns it 180°, so it points opposite to the bottom piece.
		pieceTop.setOrigin(pieceTop.getWidth() / 2, pieceTop.getHeight() / 2);
		pieceTop.setScale(-1);
		
		Image pieceBottom = new Image(BoardScreenResources.getInstance().dotBranch2Pieces.get(pieceColor2));
		addActor(pieceBottom);
		
		// Both arms are centered horizontally, with the flipped top arm at y = 45 just above the
		// bottom arm at y = 33.
		pieceTop.setPosition((branchDot.getWidth() - pieceTop.getWidth()) / 2, 45);
		pieceBottom.setPosition((branchDot.getWidth() - pieceBottom.getWidth()) / 2, 33);
	}
	
	public void setBranch3(int pieceColor1, int pieceColor2, int pieceColor3){
		this.clear();
		
		Image branchDot = new Image(BoardScreenResources.getInstance().dotBranch3);
		addActor(branchDot);
		
		this.setWidth(branchDot.getWidth());
		this.setHeight(branchDot.getHeight());
		
		// The top arm has its own texture list and is not mirrored.
		Image pieceTop = new Image(BoardScreenResources.getInstance().dotBranch3PiecesTop.get(pieceColor1));
		addActor(pieceTop);
		
		Image pieceLeft = new Image(BoardScreenResources.getInstance().dotBranch3Pieces.get(pieceColor2));
		addActor(pieceLeft);
		
		Image pieceRight = new Image(BoardScreenResources.getInstance().dotBranch3Pieces.get(pieceColor3));
		addActor(pieceRight);
		pieceRight.setOrigin(pieceRight.getWidth() / 2, pieceRight.getHeight() / 2);
		// The right arm is the left-arm texture mirrored horizontally around its center.
		pieceRight.setScaleX(-1);
		
		pieceTop.setPosition((branchDot.getWidth() - pieceTop.getWidth()) / 2, 54);
		// The left arm ends exactly at the center line and the right arm starts there, so they
		// meet in the middle.
		pieceLeft.setPosition(branchDot.getWidth() / 2 - pieceLeft.getWidth(), 33);
		pieceRight.setPosition(branchDot.getWidth() / 2, 33);
	}
	
	public void setBranch4(int pieceColor1, int pieceColor2, int pieceColor3, int pieceColor4){
		this.clear();

		Image branchDot = new Image(BoardScreenResources.getInstance().dotBranch4);
		addActor(branchDot);
		
		this.setWidth(branchDot.getWidth());
		this.setHeight(branchDot.getHeight());
		 
		Image pieceTopLeft = new Image(BoardScreenResources.getInstance().dotBranch4Pieces.get(pieceColor1));
		addActor(pieceTopLeft);
		pieceTopLeft.setOrigin(pieceTopLeft.getWidth() / 2, pieceTopLeft.getHeight() / 2);
		// A single texture covers all four arms: top-left flipped vertically, top-right flipped on
		// both axes, bottom-right flipped horizontally and bottom-left unchanged.
		pieceTopLeft.setScaleY(-1);
		
		Image pieceTopRight = new Image(BoardScreenResources.getInstance().dotBranch4Pieces.get(pieceColor2));
		addActor(pieceTopRight);
		pieceTopRight.setOrigin(pieceTopRight.getWidth() / 2, pieceTopRight.getHeight() / 2);
		pieceTopRight.setScale(-1);
		
		Image pieceBottomLeft = new Image(BoardScreenResources.getInstance().dotBranch4Pieces.get(pieceColor3));
		addActor(pieceBottomLeft);
		
		Image pieceBottomRight = new Image(BoardScreenResources.getInstance().dotBranch4Pieces.get(pieceColor4));
		addActor(pieceBottomRight);
		pieceBottomRight.setOrigin(pieceBottomRight.getWidth() / 2, pieceBottomRight.getHeight() / 2);
		pieceBottomRight.setScaleX(-1);
		
		// Left arms end and right arms begin at the horizontal center, in two rows at y = 55 and y
		// = 33.
		pieceTopLeft.setPosition(branchDot.getWidth() / 2 - pieceTopLeft.getWidth(), 55);
		pieceTopRight.setPosition(branchDot.getWidth() / 2, 55);
		pieceBottomLeft.setPosition(branchDot.getWidth() / 2 - pieceBottomLeft.getWidth(), 33);
		pieceBottomRight.setPosition(branchDot.getWidth() / 2, 33);
	}
}
