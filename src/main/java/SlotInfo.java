/**
 * Plain data holder for a slot's grid position, cooldown, level and owner id.
 */
public class SlotInfo
{
	public int gridX		=	-1;

	public int gridY		=	-1;
	
	public short cooldown	=	6;
	
	public byte level	=	0;
	
	public short ownerId	=	-1;
}
