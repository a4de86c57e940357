/**
 * One highscore entry: name, score and id, all kept as the text that the record store holds.
 */
public class RecordStoreItem{
	
	private String name, score, id;
	
	/**
	 * Stores the three strings as given, with no parsing or checks.
	 */
	public RecordStoreItem(String name, String score, String id){
		this.name=name;
		this.score=score;
		this.id=id;
	}
	
	public String getName(){
		return name;
	}
	
	public String getScore(){
		return score;
	}
	
	public String getId(){
		return id;
	}
}
