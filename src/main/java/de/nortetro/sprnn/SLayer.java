package de.nortetro.sprnn;

import com.belmezo.misc.logging.Logger2;
import com.belmezo.misc.types.IModeHandler;
import com.belmezo.misc.types.ModeHandlerDefault;

import de.nortetro.sprnn.cell.CellDft;
import de.nortetro.sprnn.unit.SUnitDft;

import java.io.Serializable;
import java.util.ArrayList;

/** Eine Schicht besteht aus Zellen.Zellen bestehen aus Units und der Funktion, die datenstrukturell einer Konstruktion aus Weight, WeightType und Pm entspricht.
 */
public class SLayer implements IModeHandler,Serializable{
	/**
	 * Serial Version UID
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Logger for SLayer
	 */
	public static Logger2 LOG=Logger2.forTag(SLayer.class.getName());

	//Presentation Data Structures calculated by initPhysStruct
	public transient int[] PhysUnitArray=new int[0];
	public transient int[] PhysUnitArrayVisible=new int[0];	
	protected boolean PhysIsValid;
	protected transient  SUnitAbstract[] PhysUnitStruct;
	private transient ModeHandlerDefault modeHandler;
	/**
	 * All Weight Types of the Weights of this Layer
	 */
	protected transient SWeightType[] PhysWeightTypes=null;
	/**
	 * All PMs of the Weights
	 */
	public transient PM[] PhysPms=new PM[0];
	
	
	
	//Temp Data Structures calculated at Network-Creation-Time
	public int X=0, Y=0, dirX=1, dirY=1, sizeX=0, sizeY=0, shrinkY=1, shrinkX=1;
	
	/** Can be used as trigger to freeze a layer under construction
	 *   */
	public boolean isTrainable=true;

	/**
	 * Defines if this layer will be calculated as a vector.<br>
	 * The layer has only the size of 1 in Y direction. <br>
	 * It is inherited from the source layer given to setParam.
	 */
	protected boolean isCollapsed=false;
	
	//Connection Data Structures
	private ArrayList<SCellAbstract> Cells= new ArrayList<SCellAbstract>(1);
	private transient ArrayList<SUnitAbstract> layerUnits=new ArrayList<SUnitAbstract>(1);
	private transient ArrayList<PM> layerPms=new ArrayList<PM>(1);
	private transient ArrayList<SWeightType> layerWeightTypes=new ArrayList<SWeightType>(1);
	
	public int indexOfNet=-1;
	
	private double errorBound=-1;
	public void calcError(SNet net){
		double[][][] dataY=net.dataY;
		double[][][] dataYEps=net.dataYEps;
		
		// Backward pass: start_/next_ walk the positions in the reverse of update's order. The
		// units are also visited last to first, the reverse of the order update uses.
		for (this.start_();this.isValid();this.next_()) {
			// Source positions depend on the current Y and X set by calcPositions, so they are
			// recomputed at every position before any unit reads them.
			for(int i=0;i<PhysWeightTypes.length;i++){
				PhysWeightTypes[i].calcSrcPos();
			}
			for(int i=PhysUnitStruct.length-1;i>=0;i--){
				PhysUnitStruct[i].calcError(dataY, dataYEps);
			}
		}
	}

	
	public void calcErrorDW(SNet net){
		double[][][] dataY=net.dataY;
		double[][][] dataYEps=net.dataYEps;
		
		double[][][] dataRY=net.dataRY;
		double[][][] dataRYEps=net.dataRYEps;
		
		for (this.start_();this.isValid();this.next_()) {
			for(int i=0;i<PhysWeightTypes.length;i++){
				PhysWeightTypes[i].calcSrcPos();
			}
			for(int i=PhysUnitStruct.length-1;i>=0;i--){
				PhysUnitStruct[i].calcErrorDw(dataY, dataYEps, dataRY, dataRYEps);
			}
		}
	}
	public void calcErrorBoth(SNet net){
		double[][][] dataY=net.dataY;
		double[][][] dataYEps=net.dataYEps;
		
		double[][][] dataRY=net.dataRY;
		double[][][] dataRYEps=net.dataRYEps;
		
		for (this.start_();this.isValid();this.next_()) {
			for(int i=0;i<PhysWeightTypes.length;i++){
				PhysWeightTypes[i].calcSrcPos();
			}
			for(int i=PhysUnitStruct.length-1;i>=0;i--){
				PhysUnitStruct[i].calcErrorBoth(dataY, dataYEps, dataRY, dataRYEps);
			}
		}
	}
	/**
	 * Resizes the SLayer
	 * and reallocates and updates the SNet 
	 * @param sY
	 * @param sX
	 */
	public void update(int sY,int sX,SNet net){
		//------update layer-space-------
		setSize(sY, sX);
		//------update net-spaces-------
		initArrays(net.dataY, true);
		// allocate=true replaces the arrays, so previous activations are discarded. The error
		// arrays are only sized when CALCERROR is active.
		if(this.isModeActive(TrainMode.CALCERROR)){
			initArrays(net.dataYEps, true);
		}
		update(net);
	}
	
	/**
	 * Recalculates the SLayer
	 */
	public void update(SNet net){
			double[][][] dataY=net.dataY;
			for (this.start();this.isValid();this.next()) {
				for(int i=0;i<PhysWeightTypes.length;i++){
					PhysWeightTypes[i].calcSrcPos();
				}
				for(int i=0;i<PhysUnitStruct.length;i++){
					PhysUnitStruct[i].update(dataY);
				}
			}
	}
	
	/**
	 * Recalculates the SLayer
	 */
	public void updateDW(SNet net){
			double[][][] dataY=net.dataY;
			double[][][] dataRY=net.dataRY;
			for (this.start();this.isValid();this.next()) {
				for(int i=0;i<PhysWeightTypes.length;i++){
					PhysWeightTypes[i].calcSrcPos();
				}
				for(int i=0;i<PhysUnitStruct.length;i++){
					PhysUnitStruct[i].updateDw(dataY,dataRY);
				}
			}
	}
	
	public void updateDW(int sY,int sX,SNet net){
		// Only the R arrays are reallocated. dataY must already have the new size.
		if(!this.isModeActive(TrainMode.CALCERROR)){
			throw new RuntimeException("expect TrainMode.CALCERROR on true");
		}
		//---- update layer-space-----
		setSize(sY, sX);
		//-------update net-spaces-----
		initArrays(net.dataRY,true);
		initArrays(net.dataRYEps, true);
		updateDW(net);
	}
	
	public void updateBoth(SNet net){
			double[][][] dataY=net.dataY;
			double[][][] dataRY=net.dataRY;
			for (this.start();this.isValid();this.next()) {
				for(int i=0;i<PhysWeightTypes.length;i++){
					PhysWeightTypes[i].calcSrcPos();
				}
				for(int i=0;i<PhysUnitStruct.length;i++){
					PhysUnitStruct[i].updateBoth(dataY,dataRY);
				
				}
			}
	}
	
	public void updateBoth(int sY, int sX, SNet net){
		// Both modes are needed because all four net arrays are used by updateBoth.
		if(!this.isModeActive(TrainMode.CALCERROR) 
				|| !this.isModeActive(TrainMode.NEWTON)){
			throw new RuntimeException("expect TrainMode.CALCERROR and TrainMode.NEWTON on true");
		}
		//---- update layer-space-----
		setSize(sY, sX);
		//-------update net-spaces-----
		initArrays(net.dataY,true);
		initArrays(net.dataYEps,true);
		initArrays(net.dataRY,true);
		initArrays(net.dataRYEps, true);
		updateBoth(net);
	}
		
	/**
	 * alle connections auf sca werden aus ihrer "outgoing"-liste entfernt
	 * delete all outgoing connections ot the sourceCell "sca" from this Layer
	 * @param sca	SCellAbstract
	 */
	public void removeConnections2Cell(SCellAbstract sca){
		for(SCellAbstract cell:Cells){
			cell.removeConnections2Cell(sca);
		}
	}
/**
	 * alle connections auf sua werden aus ihrer "outgoing"-liste entfernt
	 * delete all outgoing connections ot the sourceUnit "sua" from this layer
	 * @param sua	SUnitAbstract
	 */
	public void removeConnections2Unit(SUnitAbstract sua)
	{
		for(SCellAbstract sca:Cells){
			sca.removeConnections2Unit(sua);
		}
	}
/**
	 * delete outgoing connections ot the sourceUnit "sua" from this layer, depending on threshold
	 * @param sua	SUnitAbstract
	 */
	public void removeConnections2Unit(SUnitAbstract sua, double threshold){
		for(SCellAbstract sca:Cells){
			sca.removeConnections2Unit(sua, threshold);
		}
	}
	/**
	 * cells in the layer are removed    
	 * @param sca	SCellAbstract
	 */
	public void removeCell(SCellAbstract sca)
	{
		Cells.remove(sca);
	}
	/**
	 * units in the layer and corrosponding Weights are removed
	 * @param sua	SUnitAbstract
	 */
	public void removeUnit(SUnitAbstract sua)
	{
		for(SCellAbstract sca:Cells){
			sca.removeUnit(sua);
		}
	}
	void collectAndShareWeightTypes(){
		// The list is transient, so it is null after deserialization and is recreated here.
		if(layerWeightTypes==null){
			layerWeightTypes=new ArrayList<SWeightType>();
		}
		layerWeightTypes.clear();
		int wtidx=0;
		for(SUnitAbstract su:layerUnits){
			for(SWeight w:su.getWeights()){
				// indexOf compares with equals, so weights whose types are equal are made to share
				// the first instance found. This leaves one SWeightType object per distinct type
				// in the layer.
				wtidx=layerWeightTypes.indexOf(w.weightType);
				if(wtidx<0){
					layerWeightTypes.add(w.weightType);
				}else{
					w.weightType=layerWeightTypes.get(wtidx);
				}
			}
		}
	}
	/**
	 * Setting this Layer to another Layer
	 * @param p
	 * @param sY		in graduating Units
	 * @param sX		in graduating Units
	 * @param dirY
	 * @param dirX
	 * @return		this
	 */
	public SLayer setParam(SLayer p, int sY, int sX, int dirY, int dirX)
	{
		//-------------------------//--------x  im Netz
		//-------------------------//        |
		// this.shrink =p.shrink*s//        |y im Netz
		if(p!=null)
		{
			this.dirX = dirX;//----------------//
			this.dirY = dirY;//----x im Layer //-----y im Layer
			// Shrink factors multiply along the chain. For example, a source with shrinkX 2 and sX
			// 3 gives shrinkX 6.
			this.shrinkX = p.shrinkX * sX;//x im Netz / x im Layer
			this.shrinkY = p.shrinkY * sY;//y im Netz / y im Layer
			// Collapse is inherited from the source but never cleared here. With a null source all
			// fields stay as they are.
			if(p.isCollapsed){this.isCollapsed=true;}
		}
		return this;
	}
	/**
	 * creates a new Productmatrix
	 * @return 	PM
	 */
	public PM getPM(){
			return new PM();
	}
	public ArrayList<PM> getPMs(){
		return layerPms;
	}
	
	public ArrayList<SWeightType> getWeightTypes(){
		return layerWeightTypes;
	}
	/**
	 * creates a Cell with a Unit
	 *
	 */
	public SCellAbstract addUnit(SUnitAbstract sua)
	{
		return this.addCell(new CellDft(sua));
	}
	
	public SCellAbstract addCell(SCellAbstract sCell)
	{
		// A cell already present is logged and returned unchanged. Units added here get no
		// indexOfLayer; only init assigns that.
		if (Cells.contains(sCell)) {
			Logger2.forTag(SLayer.class.getName()).log(Logger2.INFO,"cell already in this Layer");
			return sCell;
		}
		sCell.MemberOfLayer=this;
		Cells.add(sCell);
		for(SUnitAbstract sua:sCell.getUnits()){
			if(!layerUnits.contains(sua)){
				layerUnits.add(sua);
				sua.MemberOfLayer=this;
			}
		}
		return sCell;
	}
	
	/**
	 * os= outputsize  
	 * @param sampleCell
	 * @param os
	 * @return
	 */
	public ArrayList<SCellAbstract> addCells (SCellAbstract sampleCell, int os){
		ArrayList<SCellAbstract> al=new ArrayList<SCellAbstract>(os);
		for(int i=0;i<os;i++){
			al.add(addCell(sampleCell.getInstance()));	
		}
		return al;
	}

	/** Sets the Size of the Layer
	 * Sets sizeX and sizeY to new values (sX und sY)
	 * iterates over the units and PMs to finalize their sizes
	 */
	public void setSize(int sY, int sX)
	{
		// Ceiling division, so a partly covered block still gets a cell. For example, shrinkX=2
		// and sX=5 give (2+5-1)/2 = 3.
		this.sizeX = (shrinkX+sX-1) / shrinkX;
		this.sizeY = isCollapsed ? 1 : (shrinkY+sY-1) / shrinkY;
		for (SUnitAbstract su: PhysUnitStruct) {
			su.setSize(sizeY,sizeX);
		}
		for (PM pm:PhysPms){
			pm.calcSize();
		}
		// A collapsed layer reports sizeY 1 from here on. The units and PMs above were sized
		// with that value too.
		if(isCollapsed){this.sizeY=1;}
	}
	
	public boolean isCollapsed(){return isCollapsed;}
	
	/**Es können effizierter SData Net-Arrays initialisiert werden
	 * @param allocate true= neu anlegen, allocate false= nur neu anlegen, wenn nicht vorhanden oder zu klein
	 * dabei muss schon setSize ausgeführt sein
	 */
	public void initArrays(double[][][] data, boolean allocate){	
		
		// Requires at least one unit, and requires setSize and initPhysStruct to have run. Only
		// the first unit's slot is checked, so every slot in PhysUnitArray is assumed to have the
		// same shape.
		if(allocate||data[PhysUnitArray[0]]==null){
			for(int j=0;j<PhysUnitArray.length;j++){
				int i=PhysUnitArray[j];
				data[i]= new double[sizeY][sizeX];
			}
		}else if(data[PhysUnitArray[0]].length<sizeY||data[PhysUnitArray[0]][0].length<sizeX){
			for(int j=0;j<PhysUnitArray.length;j++){
				int i=PhysUnitArray[j];
				data[i]=new double[Math.max(sizeY,data[PhysUnitArray[0]].length)]
				                   [Math.max(sizeX,data[PhysUnitArray[0]][0].length)];
			}
		}
	}
	
	protected void calcPositions(){
		for (int i = 0; i < PhysPms.length; i++) {
			PhysPms[i].setPosition(Y,X);//Um subSourcePos final festzulegen
		}
	}
	
	//////////////////Iterator Befehle//////////////////
	/**
	 * Sets Iterator to the first Values in the first Values
	 * For use in mode row before column
	 */
	public void start()
	{
		// The first position is always visited, even when sizeX or sizeY is 0, because PhysIsValid
		// is set true unconditionally.
		this.X=(dirX>0?0:sizeX-1);

		this.startY();
		this.PhysIsValid=true;
		calcPositions();
	}
	
	/**
	 * Sets Iterator to the first Values in the first Values
	 * For the beginning 2nd Pass
	 * For use in mode row before column
	 */
	public void start_()
	{
		// Mirror of start: begins at the end that start would finish on.
		this.X=(dirX<0?0:sizeX-1);
		this.startY_();
		this.PhysIsValid=true;
		calcPositions();
	}

	/** Iterates over the Layer: row by row and then column by column
	 * 
	 */
	public void next()
	{
		// Y is the inner loop and X the outer one. When a column is exhausted, Y restarts and X
		// advances. Past the last column the iterator becomes invalid.
		if (this.hasNextY()){
			this.nextY();
			calcPositions();
		}else{
			if (dirX>0?(X<sizeX-1):(X>0))
			{
				this.startY();
				this.nextX();
				calcPositions();
			} else {
				this.PhysIsValid=false;
			}
		}
	}
	
	public void next_()
	{
		if (this.hasNextY_()){
			this.nextY_();
			calcPositions();
		}else{
			if (dirX<0?(X<sizeX-1):(X>0))
			{
				this.startY_();
				this.nextX_();
				calcPositions();
			} else {
				this.PhysIsValid=false;
			}
		}
	}
	
	public boolean isValid()
	{
		return PhysIsValid;
	}
	
	protected void startY()
	{			
		this.Y=(dirY>0?0:sizeY-1);
	}
	
	protected void startY_()
	{			
		this.Y=(dirY<0?0:sizeY-1);
	}
	
	protected void nextY()
	{
		Y+=(dirY>0?1:-1);
	}
	
	public void nextX()
	{
		X+=(dirX>0?1:-1);
	}

	protected void nextY_()
	{
		Y+=(dirY<0?1:-1);
	}
	
	public void nextX_()
	{
		X+=(dirX<0?1:-1);
	}
	
	protected boolean hasNextY(){
		boolean a = true;
		// The labelled block only exits; the method returns whether Y can step once more in the
		// dirY direction.
		if (dirY>0?(Y<sizeY-1):(Y>0))A:{
			break A;
		}else{
			a = false;
		}
		return a;
	}
	
	protected boolean hasNextY_(){
		boolean a = true;
		if (dirY<0?(Y<sizeY-1):(Y>0))A:{
			break A;
		}else{
			a = false;
		}
		return a;
	}
	
	/**
	 * connects all Units of this Layer to the Units of the target Layer
	 * @param target	Layer
	 * @param shiftY	integer
	 * @param shiftX	integer
	 */
		
	public void connect2L(SLayer target, int shiftY, int shiftX)
	{
		// A layer may feed itself only with a nonzero shift in at least one direction. Otherwise
		// every cell of this layer is connected to every target cell.
		if (target==this && shiftX==0 && shiftY==0) {throw new RuntimeException("connection to the own states without shift are not allowed");}
		ArrayList<SCellAbstract> targetCells = target.getCells();
		for (SCellAbstract sca:this.Cells) {
			for (SCellAbstract scat:targetCells) {
				sca.connect2C(scat, shiftY,shiftX);
			}	
		}
	}
	
	public void connect2Ls(SLayer[] targets, int shiftY, int shiftX)
	{
		for(SLayer tlayer:targets){
			connect2L(tlayer, shiftY, shiftX);
		}	
	}
	
	public void connect2L(SLayer target, int tOS, int tOE, int oS, int oE)
	{
		// Both ranges are inclusive, with i as shiftY and j as shiftX. For example, 0..1 by -1..1
		// makes 6 calls. A range containing (0,0) throws when the target is this layer.
		for(int i=tOS;i<tOE+1;i++)
		{
			for(int j=oS;j<oE+1;j++)
			{
				this.connect2L(target, i, j);
			}
		}
	}	
	
	public void connect2Ls(SLayer[] targets, int tOS, int tOE, int oS, int oE)
	{
		for(SLayer tlayer:targets){
			connect2L(tlayer, tOS, tOE, oS, oE);
		}	
	}
/**
 * 
 * all Connections of SourceCells are cleared from the connections of sourceUnits
 * and the PhysStructData of targetCells<br>
 * preperations are set back for the selection of sourceCells
 */

	public void clearPhysStruct()
	{
		for(SCellAbstract sca:Cells){
			sca.clearPhysStruct();
		}
	}

	public void init()
	{
		// modeHandler is transient, so it is recreated here when missing.
		if(modeHandler==null){
			modeHandler=new ModeHandlerDefault(TrainMode.class);
		}
		layerUnits=new ArrayList<SUnitAbstract>();
		for(int i=0;i<Cells.size();i++){
			SCellAbstract scai = Cells.get(i);
			//ordnet iterator und layerindex der Cell.layer zu
			scai.IndexOfLayer=i;
			scai.MemberOfLayer=this;
			scai.init();
			// A unit shared by several cells is listed once. Its indexOfLayer is its position in
			// layerUnits, in order of first appearance.
			for(SUnitAbstract sua:scai.getUnits()){
				if(!layerUnits.contains(sua)){
					layerUnits.add(sua);
					sua.MemberOfLayer=this;
					sua.indexOfLayer=layerUnits.size()-1;
				}
			}
		}
	}
	
	protected void connectPM(){
		// Transient like layerWeightTypes, so it is recreated after deserialization.
		if(layerPms==null){
			layerPms=new ArrayList<PM>();
		}
		layerPms.clear();
		for(SCellAbstract sca:Cells){
			for(SUnitAbstract su:sca.getUnits()){
				for(SWeight w:su.getWeights()){
					PM pm=null;
					// One PM per source layer. Every weight type whose source unit lies in the
					// same layer is pointed at that shared PM.
					for(int i=0;i<layerPms.size();i++){
						if(layerPms.get(i).srcLayer==w.srcUnit.MemberOfLayer){
							pm=layerPms.get(i);
							break;
						}
					}
					if(pm==null){
						pm=getPM().setParam(dirY, dirX, w.srcUnit.MemberOfLayer, this);
						layerPms.add(pm);
					}
					w.weightType.pm=pm;
				}
			}
		}
	}
	/**
	 * Creates all Data Structures needed for the presentation
	 */
	protected void initPhysStruct()
	{	
		// Must run after connectPM and collectAndShareWeightTypes, because PhysPms and
		// PhysWeightTypes are snapshots of those lists taken here.
		PhysUnitArray = new int[layerUnits.size()];
		PhysUnitStruct = new SUnitAbstract[layerUnits.size()];
		int cntVisable=0;
		for (int i=0;i<PhysUnitArray.length;i++) {
			// indexOfNet is the unit's slot in the net's data arrays; initArrays allocates exactly
			// these slots.
			PhysUnitArray[i]= layerUnits.get(i).indexOfNet;
			PhysUnitStruct[i]=layerUnits.get(i);
			if(layerUnits.get(i).isVisable){cntVisable++;}
		}
		PhysUnitArrayVisible=new int[cntVisable];
		// Visible units keep the same relative order as in PhysUnitArray.
		for (int i=0, k=0;i<PhysUnitArray.length;i++) {
			if(layerUnits.get(i).isVisable){ 
				PhysUnitArrayVisible[k]=layerUnits.get(i).indexOfNet;
				k++;
			}
		}
		PhysPms=layerPms.toArray(new PM[layerPms.size()]);
		PhysWeightTypes=layerWeightTypes.toArray(new SWeightType[layerWeightTypes.size()]);
		for(SUnitAbstract su:layerUnits){
			su.initPhysStruct();
		}	
	}
	/** 
	 * Gibt alle Zellen des Layers zurück
	 */
	public ArrayList<SCellAbstract> getCells(){
		
		return Cells;
	}
	
	public ArrayList<SUnitAbstract> getUnits(String type){
		
		ArrayList<SUnitAbstract> al = new ArrayList<SUnitAbstract>();
		if (type==null) {
			for(SCellAbstract sca:this.Cells){
				for (SUnitAbstract sui:sca.getUnits()){
					if (!al.contains(sui)) { al.add(sui); }
				}
			}
		} else {
			for(SCellAbstract sca:this.Cells){
				for (SUnitAbstract sui:sca.getUnits(type)){
					if (!al.contains(sui)) { al.add(sui); }
				}
			}
		} 
		return al;
	}
	
	public ArrayList<SUnitAbstract> getUnitsTrainable(){
		
		ArrayList<SUnitAbstract> al = new ArrayList<SUnitAbstract>();
		for (SCellAbstract sca:this.Cells) {
			for (SUnitAbstract sui:sca.getUnitsTrainable()){
				if (!al.contains(sui)) { al.add(sui); }
			}
		}
		return al;
	}
	
	@Deprecated
	public ArrayList<SUnitAbstract> getUnitsVisable(){
		
		ArrayList<SUnitAbstract> al = new ArrayList<SUnitAbstract>();
		for (SCellAbstract sca:this.Cells) {
			for (SUnitAbstract sui:sca.getUnitsVisable()){
				if (!al.contains(sui)) { al.add(sui); }
			}
		}
		return al;
	}
	/**
	 * setzt in allen Layern den Shift der Verbindungen von "State"-Units.
	 * Nur Shifts ungleich 0 werden überschrieben.
	 * @param shiftY
	 * @param shiftX
	 */
	public static void setMemory(SLayer[] layers, int shiftY, int shiftX){
		for(SLayer l:layers){
			l.setMemory(shiftY, shiftX);
		}
	}
	public void setMemory(int shiftY, int shiftX){
			for(SCellAbstract sca:this.Cells){
				for(SUnitAbstract su:sca.getUnits()){
					// Only weights fed by "State" units within the same cell are changed. Each
					// axis is overwritten only where its shift is already nonzero, so a zero shift
					// stays zero.
					if(sca.getFunction(su).equals("State")){
						for(SUnitAbstract target:sca.getUnits()){
							for(SWeight sw:target.getWeights()){
								if(sw.srcUnit==su){
									if(sw.weightType.shiftX!=0){sw.weightType.shiftX=shiftX;}
									if(sw.weightType.shiftY!=0){sw.weightType.shiftY=shiftY;}
								}
							}
						}
					}
				}
				
			}
	}

	private String name="";
	public String getName() {return name;}
	public SLayer setName(String n) {name=n;return this;}
	/**
	 * get List ob all Layers that are connected to this layer
	 * @return
	 */
	public ArrayList<SLayer> getLayersSrc(){
		ArrayList<SLayer> layers =new ArrayList<SLayer>();
		// Depends on connectPM having set pm on every weight type.
		for(SWeightType wt:layerWeightTypes){
			if(!layers.contains(wt.pm.srcLayer)){
				layers.add(wt.pm.srcLayer);
			}
		}
		return layers;
	}
	@Override
	public String toString(){
		int i=0;ArrayList<SUnitAbstract> al=this.getUnits(null);
		int bias=0,wsize=0,dft=0;
		for (SUnitAbstract s:al) { 
			if (s instanceof SUnitDft) { 
				dft++;wsize+=((SUnitDft) s).getWeights().size();bias+=((SUnitDft) s).isBias()?1:0;
			}
		}
		StringBuilder s = new StringBuilder();
		if (name!=null && !"".equals(name))  s.append(name).append(":");
		s.append("Index=").append(indexOfNet).append(";");
		s.append("Cells="+Cells.size()).append(";");
		s.append("Units="+al.size()).append("(DFT=").append(dft).append(");");
		s.append("Weights="+(wsize)).append("(+Bias=").append(bias).append(");");
		s.append("Shrink="+"["+shrinkY+","+shrinkX).append("];");	
		s.append("Dir="+"["+dirY+","+dirX).append("];");	
		s.append("SrcLayer[");
		ArrayList<SLayer> layersSrc=getLayersSrc();
		for (SLayer sl:layersSrc) { 
			s.append(sl.indexOfNet).append(";"); 
		} 
		// Drops the trailing ';' after the last source index.
		if (layersSrc.size()>0) s.deleteCharAt(s.length()-1);
		s.append("];");
		
		s.append("Member[");
		ArrayList<String> inheriting = new ArrayList<String>();
		// The number of distinct cell types cannot exceed the number of cells, so this array is
		// large enough.
		int[] n = new int[Cells.size()];
		for (SCellAbstract sca : Cells) {
			int ti = inheriting.indexOf(sca.type);
			if (ti<0) {
				inheriting.add(sca.type);
				n[inheriting.size()-1]=1; } else { n[ti]++; }
		}
		// Zelltypen mit ihrer Anzahl ausgeben
		for(String membername:inheriting) {
			s.append(inheriting.get(i)).append("(").append(n[i]).append(");");i++; }
		if (n.length>0) s.deleteCharAt(s.length()-1).append("]");
		return s.toString();
	}
	/**
	 * get the Shrink Factor of the Layer
	 * @return
	 */
	public int getShrink(){return shrinkX;}
	/**
	 * Combine Arrays. 
	 * Appends the Layers of s2 after the Layers of s1
	 * @param s1 First Layer array
	 * @param s2 Second Layer array
	 * @return combined array
	 */
	public static SLayer[] combineArrays(SLayer[] s1, SLayer[] s2) {
		SLayer[] ret = new SLayer[s1.length+s2.length];
		System.arraycopy(s1, 0, ret, 0, s1.length);
		System.arraycopy(s2, 0, ret, s1.length, s2.length);
		return ret;
	}
	/**
	 * copies all Data and the pointer of Weights from l to this Layer
	 */
	public void copyWRef(SLayer l){
		ArrayList<SCellAbstract> lCells = l.getCells();
		if (lCells.size()!=Cells.size()) throw new RuntimeException(
			"Layers not compareable: different Cellnumbers");
		SCellAbstract s, rs;
		// Cells are paired by their position in the two lists, not by type or name.
		for (int j=0;j<lCells.size();j++) {
			s = Cells.get(j);
			rs = lCells.get(j);
			s.copyWRef(rs);
		}
	}
	//---------------------------------Mode-Handler-----------------------------------------
	/**
	 * Modi in this Layer Units werden gesetzt
	 */
	@Override
	public void activateModes(Enum... modes){
		modeHandler.activateModes(modes);
		// The layer's own handler and each of its units are changed alike. getUnits(null) lists a
		// unit shared by several cells only once.
		for(SUnitAbstract sua:getUnits(null)){
			sua.activateModes(modes);
		}
	}
	/**
	 * Modi werden deaktiviert
	 */
	@Override
	public void deactivateModes(Enum... modes){
		modeHandler.deactivateModes(modes);
		for(SUnitAbstract sua:getUnits(null)){
			sua.deactivateModes(modes);
		}
	}
	/**
	 * Modi werden gesetzt und/oder reset
	 */
	@Override
	public void changeActiveModes(boolean modestate,Enum... modes){
		modeHandler.changeActiveModes(modestate,modes);
		for(SUnitAbstract sua:getUnits(null)){
			sua.changeActiveModes(modestate,modes);
		}
	}
	@Override
	public void setModes(Enum... modes) {
		modeHandler.setModes(modes);
		for(SUnitAbstract sua:getUnits(null)){
			sua.setModes(modes);
		}
	}
	/**
	 * Trifft Aussagen über den Zustand des Modus
	 */
	@Override
	public boolean isModeActive(Enum mode){
		// Reads only the layer's own handler, not the units' handlers.
		return modeHandler.isModeActive(mode);
	}
}
