/*
 * Holds and animates an 8 by 8 board of gems for a match-three game. The handler is itself a
 * Vector of 8 column Vectors, and in each column index 0 is the top row. A player swap goes
 * through makeMove. tick then waits for the gem animations to stop and checks the swap with
 * validateMove. It either swaps back, or clears runs of three with removeGem, scores 10 points per
 * cleared gem and refills with insertGem. Refilled columns are rechecked each settled tick until
 * no run remains, and then isValidMoves records whether any swap could still score.
 */
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GemHandler extends Vector
{
	 /**
	  * One image per gem type, loaded in the constructor from the names gem1_ to gem7_ plus the
	  * display-size suffix. getImage maps types 0 to 6 onto them in order.
	  */
	 Image gemImg0;
	 Image gemImg1;
	 Image gemImg2;
	 Image gemImg3;
	 Image gemImg4;
	 Image gemImg5;
	 Image gemImg6;

	 Random rm = new Random();	
	 /**
	  * Handler phase, one of the GEM_HNDL_STATE constants. makeMove and revertMove set it, and
	  * tick advances it.
	  */
	 int state = Const.GEM_HNDL_STATE_IDLE;

	 /**
	  * The two gems of the last swap, set by move and read by tick when the swap animation ends.
	  */
	 Gem gem1,gem2;

	 /**
	  * Whether some single swap could still form a run. It is set at construction and each time a
	  * cascade settles, not after every swap.
	  */
	 boolean isMoreMoves = false;

		   public GemHandler()
		   {
		        super(0,1);

				// The 8 empty columns must exist before addGem and gemAt index into them.
				for(int i = 0; i < 8; i++)
				{
					addElement(new Vector(0,1));
				}

				gemImg0 = GameUtil.getInstance().createImage("gem1_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg1 = GameUtil.getInstance().createImage("gem2_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg2 = GameUtil.getInstance().createImage("gem3_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg3 = GameUtil.getInstance().createImage("gem4_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg4 = GameUtil.getInstance().createImage("gem5_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg5 = GameUtil.getInstance().createImage("gem6_"+LayoutUtil.getInstance().getFileExtension(),0);
				gemImg6 = GameUtil.getInstance().createImage("gem7_"+LayoutUtil.getInstance().getFileExtension(),0);

				// Fills column by column, top to bottom. Each addGem sees only the gems to its
				// left and above, and later gems check back against it. So every adjacent pair on
				// the starting board differs, and the board opens with no run of three.
				for(int c = 0;c < size();c++)
				{
					for(int r = 0; r < 8; r++)
					{
                        addGem(c,r);
					}
				}

			    isMoreMoves = isValidMoves();
		   }


		   /**
		    * Advances every gem's animation and counts the gems still in GEM_STATE_MOVE. That
		    * count gates each state below.
		    */
		   public void tick()
		   {
		       int movingGems = 0;

 		       for(int c = 0;c < size();c++)
		       {
				   Vector v = (Vector)elementAt(c);

 		           for(int r = 0; r < v.size(); r++)
		           {
                        Gem g = (Gem)v.elementAt(r);

						g.tick();

						if(g.state() == Const.GEM_STATE_MOVE)
						{
							movingGems++;
						}
				   }
               }

		       // ADD_GEM clears the cascades that refilled columns make. Every state waits until no
		       // gem is moving before it acts.
		       switch(state)
		       {
			      case Const.GEM_HNDL_STATE_IDLE :
					           break;
			      case Const.GEM_HNDL_STATE_MOVE :

		                        if(movingGems == 0)
								{
								    // A swap that makes no run of three is undone; revertMove
								    // swaps the same two cells back and sets REVERT_MOVE.
								    if(!validateMove(gem1,gem2))
									{
										revertMove(gem1.getCol(),gem1.getRow(),gem2.getCol(),gem2.getRow());
									}
								    else
									{
										// Each cleared gem is worth 10 points, so a plain run of
										// three scores 30. The score, bonus and total images are
										// rebuilt right after addScore so that they show the new
										// total.
										int pts = removeGem() * 10;

										GameUtil.getInstance().scoreImg = GameUtil.getInstance().createScoreImage(pts+"");

										GameUtil.getInstance().addScore(pts);

										GameUtil.getInstance().createBonusImage();

										GameUtil.getInstance().totScoreImg = GameUtil.getInstance().createTotScoreImage(GameUtil.getInstance().score()+"");

										// The refill starts the new gems falling, and ADD_GEM
										// rechecks the board once they land.
										insertGem();

									    state = Const.GEM_HNDL_STATE_ADD_GEM;
									}
								}
			                    break;

				  case Const.GEM_HNDL_STATE_REVERT_MOVE :

						    if(movingGems == 0)
							{
							   state = Const.GEM_HNDL_STATE_IDLE;
							}
							break;

			  case Const.GEM_HNDL_STATE_ADD_GEM :

				           if(movingGems == 0)
						   {
						   		// Scores the cascade the same way. When nothing more clears, the
						   		// images are still rebuilt with 0 points, the handler returns to
						   		// IDLE and the remaining-move check is rerun.
						   		int gems = removeGem();

								int pts = gems*10;

								GameUtil.getInstance().scoreImg = GameUtil.getInstance().createScoreImage(pts+"");

								GameUtil.getInstance().addScore(pts);

								GameUtil.getInstance().createBonusImage();

								GameUtil.getInstance().totScoreImg = GameUtil.getInstance().createTotScoreImage(GameUtil.getInstance().score()+"");

				                if(gems == 0)
								{
							        state = Const.GEM_HNDL_STATE_IDLE;

							        isMoreMoves = isValidMoves();
								}
								else
								{
								    insertGem();
								}
						   }
			               break;

			  default: System.out.println("GemHandler : UNKNOWN STATE : " + state);
			           break;
		       }
		   }

		   public void setState(int state)
		   {
		       this.state = state;
		   }

		   public int state()
		   {
		       return state;
		   }

		   /**
		    * Removes one gem, picked uniformly from all gems, counting cells column by column from
		    * the top. With full columns, random 10 lands in column 1 at row 2. The column is left
		    * one short and is not refilled here. Random.nextInt needs max above zero, so an empty
		    * board throws IllegalArgumentException.
		    */
		   public void removeRandomGem()
		   {
			   int max = 0;

		       for(int c = 0;c < size();c++)
		       {
				   Vector v = (Vector)elementAt(c);
				   max += v.size();
		       }

               int random = rm.nextInt(max);

               int tot = 0;

      		   for(int c = 0;c < size();c++)
		       {
				   Vector v = (Vector)elementAt(c);

                   for(int r = 0; r < v.size(); r++)
				   {
	                   if(tot == random)
	                   {
	                       v.removeElementAt(r);
	                       return;
	                   }

                       tot++;
				   }
               }
		   }

		   /**
		    * Clears every run of at least three and returns how many gems were marked. A gem is
		    * counted only when setUnvisible returns true.
		    */
		   public int removeGem()
		   {
		       Gem g1;
		       Gem g2;
		       Gem g3;

			   int gems = 0;

 		       // Marking comes before removal, so every cell is tested on the unchanged board. A
 		       // run of four is found at both inner cells, and crossing runs are both found. Each
 		       // cell is tested as the middle of a horizontal triple and of a vertical triple.
 		       // gemAt returns null past an edge, which skips triples centred on a border.
 		       for(int c = 0;c < size();c++)
		       {
				   Vector v = (Vector)elementAt(c);

 		           for(int r = 0; r < v.size(); r++)
		           {
						g1 = gemAt(c-1,r);
                        g2 = gemAt(c,r);
                        g3 = gemAt(c+1,r);


						if((g1 != null) && (g3 != null))
						{
		                    if(g2.getType() == g1.getType() && g2.getType() == g3.getType())
			                {
							    if(g2.setUnvisible())
								{
                                    gems++;
								}

                                if(g1.setUnvisible())
								{
                                    gems++;
								}

                                if(g3.setUnvisible())
								{
                                    gems++;
								}

							}
						}

						g1 = gemAt(c,r-1);
                        g2 = gemAt(c,r);
                        g3 = gemAt(c,r+1);

						if((g1 != null) && (g3 != null))
						{
		                    if(g2.getType() == g1.getType() && g2.getType() == g3.getType())
				            {
							    if(g2.setUnvisible())
								{
                                    gems++;
								}

                                if(g1.setUnvisible())
								{
                                    gems++;
								}

                                if(g3.setUnvisible())
								{
                                    gems++;
								}
							}
						}
				  }
		       }

		       // The scan restarts after each removal because removeElementAt shifts the later
		       // gems up one index. Survivors keep their order, packed from index 0, so insertGem
		       // can prepend new gems above them.
		       for(int c = 0;c < size();c++)
		       {
		           boolean removed = true;

 		           while(removed)
				   {
		               removed = false;

 		               Vector v = (Vector)elementAt(c);

 		           	   for(int r = 0; r < v.size(); r++)
      		           {
						  if(!gemAt(c,r).isVisible())
				          {
							  v.removeElementAt(r);
							  removed = true;
							  break;
				          }
					   }
				   }
 		       }

         	   return gems;
		   }

		   /**
		    * Brings every column back to 8 gems and starts all of them moving to their row
		    * positions.
		    */
		   public void insertGem()
		   {
			  for(int c = 0; c < size(); c++)
			  {
			      int counter = 0;
	              Vector v = (Vector)elementAt(c);

				  int size = v.size();

				  // New gems get a random type with no neighbour check, so a refill can form new
				  // runs for ADD_GEM to clear. Each is inserted at index 0, so the first one made
				  // ends lowest. With 3 missing, indexes 0, 1 and 2 start at y offsets of -3, -2
				  // and -1 gem heights, stacked above the board in landing order.
				  for(int i = size; i < 8; i++)
				  {
					  counter++;

					  int type = rm.nextInt(7);

					  Image gemImg = getImage(type);

 					  Gem g = new Gem (gemImg,type,c*gemImg.getWidth(),-counter*gemImg.getHeight(),LayoutUtil.getInstance().getGemLocationX() + LayoutUtil.getInstance().xMargin(), LayoutUtil.getInstance().getGemLocationY() + LayoutUtil.getInstance().yMargin());

					  v.insertElementAt(g,0);
				  }

				  // Every gem is sent to the y of its index, so gems above a cleared gap fall by
				  // the gap's height. The loop bound is the handler's column count, 8, the same as
				  // a refilled column's length.
				  for(int i = 0; i < size(); i++)
				  {
					 Gem g = (Gem)v.elementAt(i);

  					 g.setMove(g.getX(), LayoutUtil.getInstance().getGemLocationY() + LayoutUtil.getInstance().yMargin() + (i*g.getHeight()));
				  }
			  }
		   }

		   /**
		    * Returns null for a column outside 0..size()-1, or for a row outside the column's
		    * current length. That length is below 8 between removeGem and insertGem.
		    */
		   public Gem gemAt(int c, int r)
		   {
		       if(c >= size() || c < 0)
			   {
			      return null;
			   }
			   if(r >= ((Vector)elementAt(c)).size() || r < 0)
			   {
			      return null;
			   }
		       return (Gem)((Vector)elementAt(c)).elementAt(r);
		   }

		   /**
		    * Out-of-range cells are ignored silently. setElementAt cannot grow a column, so the
		    * cell must already exist.
		    */
		   public void setGemAt(Gem g, int c, int r)
		   {
	   	       if(c >= size() || c < 0)
			   {
			      return;
			   }
			   if(r >= ((Vector)elementAt(c)).size() || r < 0)
			   {
			      return;
			   }

		       ((Vector)elementAt(c)).setElementAt(g,r);
		   }

		   /**
		    * Swaps two gems at once, with no animation: each takes the other's screen position and
		    * board cell. Both cells are read before anything moves, and nothing happens if either
		    * gem is null.
		    */
		   public void replaceGem(Gem g, Gem tg)
		   {
			   if(g != null && tg != null)
			   {
			       int x = g.getX();
				   int y = g.getY();

                   int c = g.getCol();
                   int r = g.getRow();

				   int tempCol = tg.getCol();
				   int tempRow = tg.getRow();

				   g.setPosition(tg.getX(),tg.getY());
				   tg.setPosition(x,y);

				   setGemAt(g,tempCol,tempRow);
				   setGemAt(tg,c,r);
			   }
		   }


		   /**
		    * Appends a gem to column col with a type that no existing orthogonal neighbour has.
		    * Because it appends, row must equal the column's current length for the neighbours
		    * checked and the y position to match the gem's index.
		    */
		   public void addGem(int col, int row)
		   {
			  // Indexed by gem type 0..6, where -1 means free and 1 means some neighbour has that
			  // type. Two neighbours of one type mark a single slot, so usedTypes counts distinct
			  // types.
			  int[] neighbours = new int[7];

	          for(int i = 0; i < neighbours.length; i++)
		      {
                  neighbours[i] = -1;
		      }

              if(gemAt(col-1,row) != null)
              {
                  neighbours[gemAt(col-1,row).getType()] = 1;
              }

              if(gemAt(col+1,row) != null)
	          {
                  neighbours[gemAt(col+1,row).getType()] = 1;
	          }

              if(gemAt(col,row-1) != null)
	          {
                  neighbours[gemAt(col,row-1).getType()] = 1;
	          }

              if(gemAt(col,row+1) != null)
	          {
                  neighbours[gemAt(col,row+1).getType()] = 1;
	          }

			  int usedTypes = 0;

	          for(int i = 0; i < neighbours.length; i++)
		      {
				 if(neighbours[i] != -1)
	             {
		             usedTypes++;
	             }
		      }

			  // usedTypes is the number of distinct types touching this cell, so rand picks among
			  // the 7 - usedTypes types that no neighbour has. With neighbours of types 2 and 5,
			  // usedTypes is 2 and rand is in 0..4.
			  int rand = rm.nextInt(7 - usedTypes);

			  int unusedSeen = 0;

			  int type = 0;

	          // type ends up as the rand-th unused type: unusedSeen counts unused types seen so far,
	          // and type is set while unusedSeen still equals rand. With types 0 and 1 used and
	          // rand 0, type moves on to 2 before unusedSeen becomes 1.
	          for(int i = 0; i < neighbours.length; i++)
		      {
			     if(unusedSeen == rand)
	             {
		             type = i;
	             }

				 if(neighbours[i] == -1)
	             {
		            unusedSeen++;
	             }
		      }

 			  Image gemImg = getImage(type);

              Gem g = new Gem (gemImg,type,col*gemImg.getWidth(),row*gemImg.getHeight(),LayoutUtil.getInstance().getGemLocationX() + LayoutUtil.getInstance().xMargin(), LayoutUtil.getInstance().getGemLocationY() + LayoutUtil.getInstance().yMargin());

			  ((Vector)elementAt(col)).addElement(g);
		   }

		   /**
		    * Starts a player swap; MOVE makes tick validate it once both gems stop. No adjacency
		    * check is made here, since validateMove rejects distant pairs later.
		    */
		   public void makeMove(int c1,int r1,int c2,int r2)
		   {
               state = Const.GEM_HNDL_STATE_MOVE;

			   move(c1,r1,c2,r2);
		   }

		   public void revertMove(int c1,int r1,int c2,int r2)
		   {
               state = Const.GEM_HNDL_STATE_REVERT_MOVE;

			   move(c1,r1,c2,r2);
		   }

		   /**
		    * Swaps the two gems in the column vectors at once and starts each animating toward the
		    * other's screen position. It also records them as gem1 and gem2.
		    */
		   public void move(int c1,int r1,int c2,int r2)
		   {
		   		gem1 = (Gem)((Vector)elementAt(c1)).elementAt(r1);
		   		gem2 = (Gem)((Vector)elementAt(c2)).elementAt(r2);

		   		((Vector)elementAt(c2)).setElementAt(gem1,r2);
		   		((Vector)elementAt(c1)).setElementAt(gem2,r1);

                gem1.idleToMove(gem2.getX(),gem2.getY());
                gem2.idleToMove(gem1.getX(),gem1.getY());
           }

		   /**
		    * Accepts only gems in the same row or column and at most one cell apart. The swap then
		    * scores if either gem has two or more like neighbours in an unbroken vertical or
		    * horizontal line. For example, a type-3 gem with two type-3 gems directly below gives
		    * a vertical size of 2 and true.
		    */
		   public boolean validateMove(Gem g1, Gem g2)
		   {
               boolean succeeded = false;

			   if(g1.getCol() == g2.getCol() || g1.getRow() == g2.getRow())
			   {
                   if(Math.abs(g1.getCol() - g2.getCol()) > 1 || Math.abs(g1.getRow() - g2.getRow()) > 1)
				   {
					  return false;
				   }
			   }
			   else
			   {
				   return false;
			   }

               if(getVerticalNeighbours(g1).size() > 1)
			   {
                   succeeded = true;
			   }

               if(getVerticalNeighbours(g2).size() > 1)
			   {
                   succeeded = true;
			   }

      		   if(getHorizontalNeighbours(g1).size() > 1)
			   {
                   succeeded = true;
			   }

               if(getHorizontalNeighbours(g2).size() > 1)
			   {
                   succeeded = true;
			   }

       		   return succeeded;
		   }

		   /**
		    * Collects same-type gems running down from the gem and then up, stopping at the first
		    * different type; the gem itself is not included. Rows up to 7 are read directly, so
		    * every column must hold all 8 gems.
		    */
		   public Vector getVerticalNeighbours(Gem gem)
		   {
               Vector v = new Vector(0,1);

			   for(int i = gem.getRow()+1; i < 8; i++)
			   {
				  Gem g = (Gem)((Vector)elementAt(gem.getCol())).elementAt(i);

				  if(gem.getType() == g.getType())
			      {
                      v.addElement(g);
			      }
				  else
				  {
                      break;
				  }
			   }

			   for(int i = gem.getRow()-1; i >= 0; i--)
			   {
				  Gem g = (Gem)((Vector)elementAt(gem.getCol())).elementAt(i);

				  if(gem.getType() == g.getType())
			      {
                      v.addElement(g);
			      }
				  else
				  {
                      break;
				  }
			   }

               return v;
		   }

		   /**
		    * Runs the same scan along the gem's row, first right to column 7 and then left, so
		    * every column must contain that row.
		    */
		   public Vector getHorizontalNeighbours(Gem gem)
		   {
               Vector v = new Vector(0,1);

			   for(int i = gem.getCol()+1; i < 8; i++)
			   {
				  Gem g = (Gem)((Vector)elementAt(i)).elementAt(gem.getRow());

				  if(gem.getType() == g.getType())
			      {
                      v.addElement(g);
			      }
				  else
				  {
                      break;
				  }
			   }

			   for(int i = gem.getCol()-1; i >= 0; i--)
			   {
				  Gem g = (Gem)((Vector)elementAt(i)).elementAt(gem.getRow());

				  if(gem.getType() == g.getType())
			      {
                      v.addElement(g);
			      }
				  else
				  {
                      break;
				  }
			   }

               return v;
		   }

		   /**
		    * Searches for any single scoring swap without moving anything. For each gem it trades
		    * type values with the neighbour above, right, below and left, asks validateMove, then
		    * trades them back. Images and cells are untouched, so the board is unchanged on
		    * return. Both loops stop after the first success.
		    */
		   public boolean isValidMoves()
		   {
			   boolean validMovePresent = false;

			   Gem gemInPlace;
			   Gem n1;
			   Gem n2;

			   int neighbourType;

			   for(int col = 0; col < size() && !validMovePresent; col++)
			   {
				   Vector vCol = (Vector)elementAt(col);

				   for(int row = 0; row < vCol.size() && !validMovePresent; row++)
				   {
					   gemInPlace = (Gem)vCol.elementAt(row);
					   n1 = gemAt(col,row-1);

					   if(n1 != null)
					   {
				           int type = gemInPlace.getType();

						   neighbourType = n1.getType();

					       n1.setType(type);
					       gemInPlace.setType(neighbourType);

					       if(validateMove(gemInPlace,n1))
						   {
                               validMovePresent = true;
						   }

					       gemInPlace.setType(type);
					       n1.setType(neighbourType);
					   }

					   gemInPlace = (Gem)vCol.elementAt(row);
					   n2 = gemAt(col+1,row);

					   if(n2 != null)
					   {
				           int type = gemInPlace.getType();

						   neighbourType = n2.getType();

					       n2.setType(type);
					       gemInPlace.setType(neighbourType);

					       if(validateMove(gemInPlace,n2))
						   {
                               validMovePresent = true;
						   }

					       n2.setType(neighbourType);
					       gemInPlace.setType(type);
					   }

					   gemInPlace = (Gem)vCol.elementAt(row);
					   n1 = gemAt(col,row+1);

					   if(n1 != null)
					   {
				           int type = gemInPlace.getType();

						   neighbourType = n1.getType();

					       n1.setType(type);
					       gemInPlace.setType(neighbourType);

					       if(validateMove(gemInPlace,n1))
						   {
                               validMovePresent = true;
						   }

					       n1.setType(neighbourType);
					       gemInPlace.setType(type);
					   }

					   gemInPlace = (Gem)vCol.elementAt(row);
					   n1 = gemAt(col-1,row);

					   if(n1 != null)
					   {
				           int type = gemInPlace.getType();

						   neighbourType = n1.getType();

					       n1.setType(type);
					       gemInPlace.setType(neighbourType);

					       if(validateMove(gemInPlace,n1))
						   {
                               validMovePresent = true;
						   }

					       gemInPlace.setType(type);
					       n1.setType(neighbourType);
					   }
			   	   }
			   }

		       return validMovePresent;
	       }

		   /**
		    * Returns null for a type outside 0..6.
		    */
		   public Image getImage(int type)
		   {
 			   Image gemImg = null;

               switch(type)
	           {
                    case 0 : gemImg = gemImg0;
			                 break;
	                case 1 : gemImg = gemImg1;
			                 break;
	                case 2 : gemImg = gemImg2;
			                 break;
     	            case 3 : gemImg = gemImg3;
			                 break;
		            case 4 : gemImg = gemImg4;
			                 break;
		            case 5 : gemImg = gemImg5;
			                 break;
		            case 6 : gemImg = gemImg6;
			                 break;
				}

				return gemImg;
		   }

		   /**
		    * Uses the first gem image's height as the height of every gem.
		    */
		   public int gemHeight()
		   {
   		       return gemImg0.getHeight();
		   }

		   public void updateBgImg()
		   {
		   }

		   /**
		    * Draws each gem, column by column, at its own current position.
		    */
		   public void paint(Graphics g)
		   {
			   for(int c = 0; c < size(); c++)
			   {
				   Vector v = (Vector)elementAt(c);

				   for(int r = 0; r < v.size(); r++)
		           {
						 Gem gem = (Gem)v.elementAt(r);

                         gem.paint(g);
				   }
			   }

			   if(state == Const.GEM_HNDL_STATE_ADD_GEM)
			   {
			   }
		   }
}
