/*
 * Shows and keeps the high score list, loading it from a record store when the single instance is
 * built and writing it back on request. Entries are held in items, highest score first; set
 * inserts new scores in order, isHighscore checks whether a score would place, and paint draws at
 * most NO_HIGHSCORE of them. Each record holds the name, score and id of one entry, each as a
 * length byte followed by one byte per character. The Back command wakes a thread waiting on this
 * canvas, and Reset empties both the store and the list.
 */
import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class RecordStoreCanvas extends Canvas implements CommandListener{
	
	private static RecordStoreCanvas instance=null;
	Image nameImg, scoreImg, bg;
	/**
	 * Holds RecordStoreItem entries ordered by descending score.
	 */
	Vector items;
	Command backCmd = new Command("Menu", Command.BACK, 1);
	Command    resetCmd    = new Command("Reset",    Command.BACK, 1);
	RecordStore rs;
	
	private RecordStoreCanvas(){
		super();
		setTitle(Const.GAME_TITLE);
		items = new Vector(0,1);
		addCommand(backCmd);
		addCommand(resetCmd);
		this.setCommandListener(this);
		
		nameImg = Image.createImage(getWidth()/3, GameUtil.getInstance().fontSmall().getHeight());
		GameUtil.getInstance().createStringImage(nameImg, "Name", 1, GameUtil.getInstance().fontSmall());
		scoreImg = Image.createImage(getWidth()/3, GameUtil.getInstance().fontSmall().getHeight());
		// The x offset of width minus text width right-aligns "Score" inside its image.
		GameUtil.getInstance().createStringImage(scoreImg, "Score", scoreImg.getWidth()-GameUtil.getInstance().fontSmall().stringWidth("Score"), GameUtil.getInstance().fontSmall());
		try{
			bg=Image.createImage("/highscore_bg_" + LayoutUtil.getInstance().getFileExtension()); 
		}catch(IOException ex){
			// A missing background image makes construction fail with an unchecked exception.
			throw new RuntimeException("Unable to load Image: "+ex);
		}
		initData();
	}
	
	public static RecordStoreCanvas getInstance(){
		if (instance==null)
			instance=new RecordStoreCanvas();
		return instance;
	}
	
	public void paint(Graphics g){
		int yPos=LayoutUtil.getInstance().yMargin();
		int xPos=LayoutUtil.getInstance().xMargin();
		g.setColor(Const.BG_COLOR);
		g.fillRect(0,0, getWidth(), getHeight());
		g.setColor(0xffffff);
		g.drawImage(bg,xPos,yPos,Graphics.TOP|Graphics.LEFT);
		xPos+=1;
		// Centres the score block vertically: with a display height of 200, 10 entries and a 16
		// pixel font, yPos is (200-160)/2 = 20.
		yPos=(LayoutUtil.getInstance().displayHeight()-Const.NO_HIGHSCORE*GameUtil.getInstance().fontMedium().getHeight())/2;
		int max;
		if (items.size()>Const.NO_HIGHSCORE)
			max=Const.NO_HIGHSCORE;
		else
			max=items.size();
		for (int i=0; i<max; i++){
			RecordStoreItem current=(RecordStoreItem)items.elementAt(i);
			g.drawImage(GameUtil.getInstance().createTransparentStringImage(current.getName(), GameUtil.getInstance().fontMedium()),xPos,yPos, Graphics.TOP|Graphics.LEFT);
			Image imgScore=GameUtil.getInstance().createTransparentStringImage(current.getScore(), GameUtil.getInstance().fontMedium());
			// Scores are right-aligned one pixel inside the right edge of the game area.
			g.drawImage(imgScore, 
					LayoutUtil.getInstance().xMargin()+LayoutUtil.getInstance().getGameWidth()-imgScore.getWidth()-1, 
					yPos, Graphics.TOP|Graphics.LEFT);
			yPos+=GameUtil.getInstance().fontMedium().getHeight();
			xPos=LayoutUtil.getInstance().xMargin()+1; 
		}
	}
	
	public void set(String name, String score, String gameid){
		Random rnd=new Random(System.currentTimeMillis());
		rnd.setSeed(rnd.nextLong());
		String id=Math.abs(rnd.nextInt())+""+Math.abs(rnd.nextInt())+""+Math.abs(rnd.nextInt());
		RecordStoreItem newScore=new RecordStoreItem(name, score, id);
		int where=-1;
		for (int i=0; i<items.size(); i++){
			// A new score goes before the first entry it strictly beats, so ties land after
			// existing equal scores: for 50, 30, 20 a new 30 goes to index 2. Scores must parse as
			// ints.
			if (Integer.parseInt(score)>Integer.parseInt(((RecordStoreItem)items.elementAt(i)).getScore())){
				where=i;
				break;
			}
		}
		// A score that beats no entry is appended only while the list has fewer than 10 entries;
		// an insertion can grow the list beyond that, but only the first NO_HIGHSCORE are painted
		// and stored.
		if (where==-1 && items.size()<10){
			items.addElement(newScore);
		}else if (where!=-1){
			items.insertElementAt(newScore, where);
		}
	}
	
	public RecordStoreItem elementAt(int index){
		if (index<items.size())
			return (RecordStoreItem)items.elementAt(index);
		else
			return null;
	}
	
	/**
	 * Index 9 is the tenth entry, and a score equal to it does not qualify, matching how set
	 * places ties.
	 */
	public boolean isHighscore(int score){
		if (items.size()<10){
			return true;
		}else if (score>(Integer.parseInt(((RecordStoreItem)items.elementAt(9)).getScore()))){
			return true; 
		}
		return false;
	}
	
	public void initData(){
		try{
			rs=RecordStore.openRecordStore(Const.RS_HIGHSCORE, true);
			int number=rs.getNumRecords();
			for (int i=0; i<number; i++){
				// each record holds name, score and id, each preceded by its length byte
				byte[] data=rs.getRecord(i+1);
				RecordStoreItem rsi=null;
				
				int pos=1;
				int strSize=data[0];
				String name=new String(data, pos, strSize);
				pos+=strSize+1;
								
				strSize=data[pos-1];
				String score=new String(data, pos, strSize);
				pos+=strSize+1;

				strSize=data[pos-1];
				String id=new String(data, pos, strSize);
				
				rsi=new RecordStoreItem(name, score, id);
				items.insertElementAt(rsi, i);
			}
			rs.closeRecordStore();
			System.out.println("INIT "+items.size());
		}catch (RecordStoreException ex){
			System.out.println("RecordStoreCanvas::initData: "+ex.toString());
		}
	}
	
	public void store(){
		System.out.println("STORE "+items.size());
		try{
			// Deleting first makes record ids restart at 1 and drops old records; if the store is
			// absent, deletion throws and nothing is written.
			RecordStore.deleteRecordStore(Const.RS_HIGHSCORE);
			rs=RecordStore.openRecordStore(Const.RS_HIGHSCORE, true);
			for (int i=0; i<items.size(); i++){
				if (i<Const.NO_HIGHSCORE){
					RecordStoreItem rsi=(RecordStoreItem)items.elementAt(i);
					String name=rsi.getName();
					byte nameSize=(byte)name.length();
					String score=rsi.getScore();
					byte scoreSize=(byte)score.length();
					String id=rsi.getId();
					byte idSize=(byte)id.length();
					// Each character is cast to a byte, keeping only its low 8 bits.
					byte[] data=new byte[1+name.length()+1+score.length()+1+id.length()];
					int pos=1;
					int end=pos+name.length();
					data[0]=nameSize;
					for (int j=pos; j<end; j++){
						data[j]=(byte)name.charAt(j-pos);
					}
					// pos skips one slot past the previous field so the next length byte goes into
					// data[pos-1].
					pos=end+1;
					end=pos+score.length();
					data[pos-1]=scoreSize;
					for (int j=pos; j<end; j++){
						data[j]=(byte)score.charAt(j-pos);
					}
					pos=end+1;
					end=pos+id.length();
					data[pos-1]=idSize;
					for (int j=pos; j<end; j++){
						data[j]=(byte)id.charAt(j-pos);
					}
					
					rs.addRecord(data, 0, data.length);
				}
			}
			rs.closeRecordStore();
		}catch(RecordStoreException ex){
			System.out.println("RecordStoreCanvas::store: " + ex.toString());
		}
	}
	
	public void reset(){
		try{
			RecordStore.deleteRecordStore(Const.RS_HIGHSCORE);
			// An empty store is made again at once, since store() begins by deleting it.
			RecordStore.openRecordStore(Const.RS_HIGHSCORE, true).closeRecordStore();
			// The list is cleared only after the store was deleted and recreated.
			items.removeAllElements();
		}catch (RecordStoreException ex){
			System.out.println("RecordStoreCanvas::reset: "+ex.toString());
		}
	}
	
	public void commandAction(Command command, Displayable displayable){
		// Commands are matched by label, and notify runs inside synchronized because it needs this
		// canvas's monitor.
		if (command.getLabel().equals(backCmd.getLabel())){
			synchronized(this){
				try{
					this.notify();
				}catch(IllegalMonitorStateException ex){
					System.out.println(ex.toString());
				}
			}
		}else if (command.getLabel().equals(resetCmd.getLabel())){
			reset();
			repaint();
		}
	}
}
