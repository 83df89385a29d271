package de.seltarel.reco.convert.recurrent;

import static de.seltarel.reco.convert.recurrent.TileGeometry.computeTileCrop;
import static de.seltarel.reco.convert.recurrent.TileGeometry.needsTiling;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.IN_ROLES;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.IN_ROLES_WITHOUT_LG;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.roleIndex;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.roleIndexWithLg;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.toActivationFunctionType;
import static de.seltarel.reco.convert.recurrent.TypesPlanet.toActivationFunctionTypes;
import static de.seltarel.reco.convert.recurrent.WeightTensorExtractor.buildXShiftMatrix;
import static de.seltarel.reco.convert.recurrent.WeightTensorExtractor.buildYShiftMatrix;
import static de.seltarel.reco.convert.recurrent.WeightTensorExtractor.extractBiasVector;

import com.belmezo.misc.types.Pair;
import com.belmezo.misc.types.Triple;
import com.belmezo.misc.util.ArrayUtil;
import com.belmezo.misc.util.Babbler;
import com.belmezo.misc.util.Tuples;

import de.seltarel.planet_ai.network.CrxPipeline;
import de.seltarel.planet_ai.crx5.geom.Coordinate;
import de.seltarel.planet_ai.crx5.geom.Extent;
import de.seltarel.planet_ai.crx5.geom.Index;
import de.seltarel.planet_ai.crx5.geom.IndexMapping;
import de.seltarel.planet_ai.crx5.geom.Mappable;
import de.seltarel.planet_ai.crx5.geom.Offset;
import de.seltarel.planet_ai.crx5.geom.PadSubSampleSpec;
import de.seltarel.planet_ai.crx5.ops.AverageInputsOp;
import de.seltarel.planet_ai.crx5.ops.CellOp;
import de.seltarel.planet_ai.crx5.ops.ComplexMagnitudeOp;
import de.seltarel.planet_ai.crx5.ops.Copy;
import de.seltarel.planet_ai.crx5.ops.LayerOp;
import de.seltarel.planet_ai.crx5.ops.NetworkStructure;
import de.seltarel.planet_ai.crx5.ops.RecurrentOp;
import de.seltarel.planet_ai.crx5.ops.SparseMatMulOp;
import de.seltarel.reco.convert.recurrent.ConvLayerBuilder.FilterBank;
import de.seltarel.reco.convert.recurrent.LayerStructData.LayerStructGeometryData;
import de.seltarel.reco.convert.recurrent.LayerStructData.LayerStructMeta;
import de.seltarel.reco.convert.recurrent.Types.ActivationFunctionType;
import de.seltarel.reco.convert.recurrent.TypesPlanet.SupportedActivationFunctionTypes;
import de.seltarel.reco.convert.recurrent.TypesPlanet.SupportedCellTypes;
import de.seltarel.reco.convert.recurrent.TypesPlanet.UnitRoleType;
import de.nortetro.sprnn.SNet;
import de.nortetro.sprnn.util.SNetUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/*
 * convert an SNet to a CrxPipeline
 * 
 * 
 */
public final class SNetConverter 
{
	
	
	/*
	 * convert an SNet to a CRxPipeline
	 *  
	 * 
	 */
	public static CrxPipeline convert ( SNet net )
	{
		/*
		 * get meta information for all layers
		 * 
		 */
		final ArrayList<Map<String,Object>> layerInfo = SNetUtils.getLayerInfo ( net );		
		/*
		 * get a list of layer holding all information about the geometry of the network to be
		 * constructed 
		 * 
		 */
		final List<LayerStructMeta> layerStructMetas = new ArrayList<LayerStructMeta>();
		
		for ( Map <String,Object> layerInfoMap : layerInfo ) {
			layerStructMetas.add( new LayerStructMeta ( layerInfoMap ));
		}//for    
		//print layer struct meta information
		for (LayerStructMeta layerStructMeta : layerStructMetas) {
			Babbler.babble( layerStructMeta );
		}//for
	    /*
	     * compute layer structure data 
	     * 
	     */
		final LayerStructGeometryData ncd = new LayerStructGeometryData( layerStructMetas );
		//print
		Babbler.babble ( ncd );
		//process layer structure data
		final ConvertContext context = new ConvertContext();
		//check
		if ( ncd.levels[0].length != 1 ) throw new IllegalArgumentException( "illegal input level" );
		// Input and output levels must hold exactly one unit. The output index is later taken as
		// the last index added.
		if ( ncd.levels[ncd.levels.length-1].length != 1 ) throw new IllegalArgumentException( "illegal output level" );
		//walk through layers
		for ( int nl=0;nl < ncd.numLayers ; nl++ ) {
			Babbler.babble( "processing level #" + nl );	
			final boolean blockUnitFlag = ncd.blockFlags[nl];
			//block size
			final int blockSize = ncd.blockSizes[nl];
			/*
			 * Input Layer:
			 * add an unit with a single element, its inputs are the cell slices at the current
			 * time step
			 * 
			 */
			if ( nl == 0 ) {
				final int currentLayerId = ncd.levels[nl][0];
				final Index inputLengthIndex = ncd.createCellGeometry(nl);
				//check
				if ( inputLengthIndex.value != 1 ) throw new IllegalArgumentException( "for input layers nz has to be 1" );  
				//current input index is the only element of the arrays 
				final int currentIndex = context.network.state.nonzeros.size();
				context.network.state.nonzeros.add ( inputLengthIndex );
				//add inUnit to unit map
				final LayerIndexData triUnit = new LayerIndexData();
				triUnit.outIndex = currentIndex;
				triUnit.inIndices = new int[]{ currentIndex };
				triUnit.indices = new int []{ currentIndex };
				//update context
				context.layerIndexData.put( currentLayerId, triUnit );
			}//nl == 0 
			else {				
				//compute number of units belonging to the new layer 
				final int currentNumUnits = ncd.levels[nl].length;
				//assume cellDim == 1 here
				final int numOpsPerUnit = ncd.levels[nl-1].length;
				//layers without activation function
				if ( ncd.actFunctionTypes[nl] == null ) {
					/*
					 * the only layers constructed here are 
					 * 
					 * the convolution layers of the 
					 * feature extraction 
					 * 
					 */
					if ( ( ncd.cellTypes[nl] == SupportedCellTypes.CellConvKerneluNorm ) || ( ncd.cellTypes[nl] == SupportedCellTypes.CellConvKerneluNormuNoise )  ) {
						// Only the first unit of this level and of the previous level is
						// converted, yet the unit counts must still match.
						if ( currentNumUnits != numOpsPerUnit ) throw new IllegalArgumentException ( "feat ext layer dimension error" );
						//convolution ops for all different channels
						final int currentLayerId = ncd.levels[nl][0];
						//get previous layer id						
						final int prevLayerId = ncd.levels[nl-1][0];
						//assume number of input ops is 1 here 
						//get spec filer bank
						final FilterBank fbank = ConvLayerBuilder.buildFilterBank ( net, ncd, currentLayerId, prevLayerId );																
						//create cell geometry
						final Index contextLengthIndex = ncd.createCellGeometry(nl);
						//compute new indices and compute geometry
						final int prevLayerIndex = context.layerIndexData.get( prevLayerId ).outIndex;
						// Three consecutive indices are reserved here. The adds below must stay in
						// the order single, geo2, context so that the magnitude and norm indices
						// land at +1 and +2.
						final int convLayerIndex = context.network.state.nonzeros.size();
						final int magnitudeLayerIndex = convLayerIndex + 1; 			
						final int normLayerIndex = convLayerIndex + 2;
						//construct ops
						final List<LayerOp> currentOps = new ArrayList<LayerOp>();
						//current layer triple
						final LayerIndexData layerTri = new LayerIndexData();
						//construct index of the copy actiom
						final Index singleIndex = new Index();
						singleIndex.value = context.network.state.nonzeros.get(prevLayerIndex).value;
						//check
						if ( singleIndex.value != 1 ) throw new IllegalArgumentException( "haw layer position error" );  
						context.network.state.nonzeros.add ( singleIndex );						
						//compute index tuples
						final Index geo2Index = new Index();
						// The filter writes twice the context length (a context length of 8 gives
						// 2 * 8 = 16 entries), which ComplexMagnitudeOp brings back to the context
						// length at normLayerIndex.
						geo2Index.value = 2 * contextLengthIndex.value;
						context.network.state.nonzeros.add( geo2Index );	
						context.network.state.nonzeros.add( contextLengthIndex );	
						//copy op
						final int [] copyInIndices = new int[]{ prevLayerIndex };
						final int [] copyOutIndices = new int[]{ convLayerIndex };						
						currentOps.add( new Copy( copyInIndices, copyOutIndices, context.network.state ) );
						//convolution op
						final int [] filterInIndices = new int[]{ convLayerIndex };
						final int [] filterOutIndices = new int[]{ magnitudeLayerIndex };
						final LayerOp haw = new SparseMatMulOp( filterInIndices, filterOutIndices, 
								                                context.network.state, fbank.coefficients, fbank.sizeX, fbank.sizeY, 
								                                fbank.middleX, fbank.middleY, fbank.startX, fbank.endX, fbank.geometry );
						currentOps.add( haw ); 
						//normalisation op
						final int [] normInIndices = new int[]{ magnitudeLayerIndex };						
						final int [] normOutIndices = new int[]{ normLayerIndex };						
						currentOps.add( new ComplexMagnitudeOp( normInIndices, normOutIndices, context.network.state ) ); 
						//update current triple
						layerTri.indices = new int[] {copyInIndices[0],copyOutIndices[0],filterOutIndices[0],normOutIndices[0]};
						layerTri.inIndices = new int[] {copyInIndices[0]};
						layerTri.outIndex = normOutIndices[0];
						//update context
						context.layerOps.put( currentLayerId, currentOps );
						context.layerIndexData.put( currentLayerId, layerTri  );
						//collect subsample op components
						context.subsampleByLayer.put( convLayerIndex, fbank.geometry );
						context.sourceLayerByOp.put( convLayerIndex, prevLayerIndex );
						context.targetLayerByOp.put( convLayerIndex, filterOutIndices[0] ); 
					} else {
						//other layer types not supported here
						throw new IllegalArgumentException ( "invalid vell type: " + ncd.cellTypes[nl] );
					}
				}//haw layer types 
				/*
				 * case for collapse units
				 * 
				 */
				else if ( ncd.actFunctionTypes [nl][0] == SupportedActivationFunctionTypes.SUnitCollaps ) {
					//works only for one lengt of input and output 
					if ( currentNumUnits != numOpsPerUnit ) throw new IllegalArgumentException( "collapse layer dimension error" );
					// Unit j averages the output of unit j of the previous level, hence the equal
					// counts.
					for ( int j=0;j<currentNumUnits;j++) {						
						//get the layer id
						final int currentLayerId = ncd.levels[nl][j];
						//get previous layer id						
						final int prevLayerId = ncd.levels[nl-1][j];
						//construct cell
						//create cell geometry
						final Index contextLengthIndex = ncd.createCellGeometry(nl);
						//compute new indices and compute geometry
						final int recLayerIndex = context.network.state.nonzeros.size();
						//construct ops
						final List<LayerOp> currentOps = new ArrayList<LayerOp>();
						//current layer triple
						final LayerIndexData layerTri = new LayerIndexData();
						//construct index of the copy actiom
						final Index singleIndex = new Index();
						singleIndex.value = contextLengthIndex.value;						
						context.network.state.nonzeros.add( singleIndex );						
						//copy op
						final int [] copyInIndices = new int[]{ context.layerIndexData.get( prevLayerId ).outIndex };
						final int [] copyOutIndices = new int[]{ recLayerIndex };						
						currentOps.add( new AverageInputsOp( copyInIndices, copyOutIndices, context.network.state ) );
						//update current triple
						layerTri.indices = new int[]{ prevLayerId, recLayerIndex }; 
						layerTri.inIndices = new int[] {prevLayerId};
						layerTri.outIndex = recLayerIndex;						
						//update context
						context.layerOps.put( currentLayerId, currentOps );
						context.layerIndexData.put( currentLayerId, layerTri  );
					}
				}//collapse units 
				else {
					/*
					 * general case
					 * 
					 * one level dimension d:
					 * d == 1 : feed forward layer  
					 * d == 2 : bidirectional layer
					 * d == 4 : two-dimensional recurrent layer
					 * 
					 */
					if ( currentNumUnits == 1  ) {
						//get activation function type
						final ActivationFunctionType currentActFunctionType = toActivationFunctionType( ncd.actFunctionTypes[nl][0] );						 
						//get layer id
						final int inUnitId = ncd.levels[nl][0];
						//compute bias
						final double [] bias = extractBiasVector( net, inUnitId, UnitRoleType.OUT );
						//add input layer
						LayerBuilder.addInputLayer( inUnitId, numOpsPerUnit, ncd.createCellGeometry(nl), bias, currentActFunctionType, context );
					}//inUnit 
					else if ( currentNumUnits == 2  ) {
						//dimension is one 
						switch ( ncd.cellTypes[nl] ) {
							case CellD1LeakyS0u1OG: {
								//add role layers for all units 
								for ( int j=0;j<currentNumUnits;j++) {
									final int currentLayerId = ncd.levels[nl][j];
									//compute directional biases
									final double [][] biases = new double [ IN_ROLES_WITHOUT_LG.length ][];
									final double [][][] xShifts = new double [ IN_ROLES_WITHOUT_LG.length ][][];									
									//compute role parameters 
									for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
										biases[ roleIndex ( currentRole )] = extractBiasVector( net, currentLayerId, currentRole );
									}								
									//add current layer for the two cases: block unit or single unit									
									if ( blockUnitFlag == true ) {	
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
											final double [][] currentXShifts = buildXShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT ); 
											xShifts[ roleIndex ( currentRole )] = currentXShifts;
										}
										LayerBuilder.addScaledDirectionalGateLayer ( currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl)
												                        , blockSize, biases, j, 2, xShifts, null, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context);
									} else {
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
											final double [][] currentXShifts = buildXShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT ); 
											xShifts[ roleIndex ( currentRole )] = currentXShifts;
										}
										// Two-unit levels pass null y shifts and the direction
										// count 2; four-unit levels pass 4 together with y shifts.
										LayerBuilder.addDirectionalGateLayer(currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl), biases, j, 2, xShifts, null, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context );
									}
								}//for  								
								break;
							}
							case CellD2LeakyS0u1OG: {
								/*
								 * unsupported cell type
								 */
								throw new IllegalArgumentException( "CellD2LeakyS0u1OG not allowed for horizontal scan" );
							}
							case CellDft: {
								//add directional unis
								//add role layers for all units 
								for ( int j=0;j<currentNumUnits;j++) {
									final int currentLayerId = ncd.levels[nl][j];
									//compute directional biases
									final double [] bias = extractBiasVector( net, currentLayerId, UnitRoleType.OUT );
									//compute role parameters
									final double [][] xShift = buildXShiftMatrix ( net, currentLayerId, UnitRoleType.OUT );
									//get activation function type
									final ActivationFunctionType currentActFunctionType = toActivationFunctionType( ncd.actFunctionTypes[nl][0] );						 
									//add current layer for the two cases: block unit or single unit									
									LayerBuilder.addDirectionalLayer ( currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl), 
																	   bias, j, 2, xShift, null, currentActFunctionType, context);									
								}
								break;
							}
							// Cell types not listed add no ops for this level and raise no error.
							default: {
								break;
							}
						}//case 
						
					}//directional units
					else if ( currentNumUnits == 4 ) {
						/*
						 * recurrent layer
						 * 
						 */ 
						 
						//switch appropriate cell types
						switch ( ncd.cellTypes[nl] ) {
							case CellD1LeakyS0u1OG: {
								//add role layers for all units 
								for ( int j=0;j<currentNumUnits;j++) {
									final int currentLayerId = ncd.levels[nl][j];
									//compute directional biases
									final double [][] biases = new double [ IN_ROLES_WITHOUT_LG.length ][];
									final double [][][] xShifts = new double [ IN_ROLES_WITHOUT_LG.length ][][];									
									final double [][][] yShifts = new double [ IN_ROLES_WITHOUT_LG.length ][][];
									//compute role parameters 
									for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
										biases[ roleIndex ( currentRole )] = extractBiasVector( net, currentLayerId, currentRole );
									}								
									//add current layer for the two cases: block unit or single unit									
									if ( blockUnitFlag == true ) {	
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
											final int rrr = roleIndex ( currentRole );
											final double [][] currentXShifts = buildXShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT );
											final double [][] currentYShifts = buildYShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT );
											xShifts[ rrr ] = currentXShifts;
											yShifts[ rrr ] = currentYShifts;
										}
										LayerBuilder.addScaledDirectionalGateLayer ( currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl)
												                        , blockSize, biases, j, 4, xShifts, yShifts, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context);
									} else {
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES_WITHOUT_LG ) {
											final int rrr = roleIndex ( currentRole );
											// Unlike the block case and the two-unit case, the
											// non-block four-unit case builds shifts without the
											// OUT target argument.
											xShifts[ rrr ] = buildXShiftMatrix ( net, currentLayerId, currentRole );
											yShifts[ rrr ] = buildYShiftMatrix ( net, currentLayerId, currentRole );
										}
										LayerBuilder.addDirectionalGateLayer(currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl), biases, j, 4, xShifts, yShifts, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context );
									}
								}//for  								
								break;
							}
							case CellD2LeakyS0u1OG: {
								/*
								 * add role layers for all units 
								 * 
								 */
								for ( int j=0;j<currentNumUnits;j++) {
									final int currentLayerId = ncd.levels[nl][j];									
									//compute directional biases
									final double [][] biases = new double [ IN_ROLES.length ][];
									final double [][][] xShifts = new double [ IN_ROLES.length ][][];									
									final double [][][] yShifts = new double [ IN_ROLES.length ][][];
									//compute role parameters 
									for ( UnitRoleType currentRole : IN_ROLES ) {
										biases[ roleIndexWithLg ( currentRole )] = extractBiasVector( net, currentLayerId, currentRole );
									}								
									//add current layer for the two cases: block unit or single unit									
									if ( blockUnitFlag == true ) {	
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES ) {
											//rrr we need here indexWithLg
											final int rrr = roleIndexWithLg( currentRole );
											final double [][] currentXShifts = buildXShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT );
											final double [][] currentYShifts = buildYShiftMatrix ( net, currentLayerId, currentRole, UnitRoleType.OUT );
											xShifts[ rrr ] = currentXShifts;
											yShifts[ rrr ] = currentYShifts;
										}
										LayerBuilder.addScaledRoleLayer ( currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl)
												, blockSize, biases, j, xShifts, yShifts, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context);
									} else {
										//prepare shifts
										for ( UnitRoleType currentRole : IN_ROLES ) {
											final int rrr = roleIndexWithLg( currentRole );
											xShifts[ rrr ] = buildXShiftMatrix ( net, currentLayerId, currentRole );
											yShifts[ rrr ] = buildYShiftMatrix ( net, currentLayerId, currentRole );
										}
										LayerBuilder.addRoleLayer(currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl), biases, j, xShifts, yShifts, toActivationFunctionTypes( ncd.actFunctionTypes[nl] ), context );
									}
								}//for
								break;
							}
							case CellDft: {								
								//add directional layers for all units
								for ( int j=0;j<currentNumUnits;j++) {
									final int currentLayerId = ncd.levels[nl][j];
									//compute directional biases
									final double [] bias = extractBiasVector( net, currentLayerId, UnitRoleType.OUT );
									//compute role parameters
									final double [][] xShift = buildXShiftMatrix ( net, currentLayerId, UnitRoleType.OUT );
									final double [][] yShift = buildYShiftMatrix ( net, currentLayerId, UnitRoleType.OUT );
									//get activation function type
									final ActivationFunctionType currentActFunctionType = toActivationFunctionType( ncd.actFunctionTypes[nl][0] );						 
									//add current layer for the two cases: block unit or single unit									
									LayerBuilder.addDirectionalLayer ( currentLayerId, numOpsPerUnit, ncd.createCellGeometry(nl), 
																	   bias, j, 4, xShift, yShift, currentActFunctionType, context);									
								}
								break;
							}
							default: {
								break;
							}
						}
					}//if
					else {
						//level spec error
						throw new IllegalArgumentException("illegal recurrent level" );
					}						
				}//general case
			}
			Babbler.babble( "ok" );
		}//for nl
		Babbler.babble( "" );
		//link levels
		
		//print layer to index tuple map
		Babbler.babble(  "ncd.layerIndexData:" );
		for ( Map.Entry<Integer, LayerIndexData> currentEntry : context.layerIndexData.entrySet() ) {
			Babbler.babble( currentEntry.getKey()+ " -> " + currentEntry.getValue() );
		}//for
		Babbler.babble( "" );

		//add output index
		context.network.state.bufferCount = context.network.state.nonzeros.size() -1;
		
		//way to connct inUnits 
		final int [] ind1 = new int []{ 1, 1,-1,-1 };
		final int [] ind2 = new int []{ 1,-1, 1,-1 };
		final int [] ind3 = new int []{ 1,-1 };
		final int [] ind4 = new int []{ 1, 1 };		
		
		//walk through the structure again
		for ( int nl=1 ;nl < ncd.numLayers ; nl++ ) {
			//cooresponding previous layer id
			final int prevLayId = nl-1;
			Babbler.babble( "connecting levels #" + prevLayId + " -> #" + nl );
			//numero of unit at previous layer 
			final int numPrevUnits = ncd.levels[prevLayId].length;
			//number of units 
			final int numUnits = ncd.levels[nl].length;
			//walk through units 
			for ( int j=0;j < numUnits; j++ ) {
				final int currentLayerId = ncd.levels[nl][j];
				int g1 = 1;
				int g2 = 1;
				// A sign pair per unit position j, passed to computeTileCrop. Two units get g1 =
				// +1, -1; four units get (+1,+1), (+1,-1), (-1,+1), (-1,-1); single units keep
				// (1,1). The order of unit ids within a level must match this table.
				if ( numUnits == 2 ) {
					g1 = ind3[j];
				} else if ( numUnits == 4 ) {
					g1 = ind1[j]; 
					g2 = ind2[j];					
				}
				switch ( ncd.cellTypes[nl] ) {
				    case CellD1LeakyS0u1OG: {
				    	/*
				    	 * find necessary convolutions with 
				    	 * ops with one element belonging to the current input index
				    	 * 
				    	 */				    	
				    	//all roles  
				    	for ( UnitRoleType unitRole : IN_ROLES_WITHOUT_LG ) {
				    		for ( int ppp = 0; ppp < ncd.levels[prevLayId].length; ppp++ ) {
				    			final int pui = ncd.levels[prevLayId][ppp];
				    			//convolution weights
				    			final double[][][][] w = WeightTensorExtractor.buildTileWeights( net, pui, currentLayerId, unitRole );
				    			//compute grid size
				    			final Offset stride = ncd.createScaleGeometry(nl);
				    			final Extent g = WeightTensorExtractor.computeGridSize( net, pui, currentLayerId, unitRole ); 

				    			//try to find a unique roleIndex
				    			final int rrr = roleIndex( unitRole ) * numPrevUnits + ppp;
				    			//check if tiling or single op is necessary 
				    			if ( needsTiling ( stride, g ) ) { 
				    				//decompose G = G1 \cup G2 to overlapping sets
				    				final Coordinate gMap = computeTileCrop(  g1,g2, stride, g );
				    				//add overlapping ops
				    				ConvOpsBuilder.addConvOverlapOps( pui,currentLayerId, rrr, w, stride, g, gMap, true, context );
				    			} else {
				    				ConvOpsBuilder.addConvOps( pui,currentLayerId, rrr, w, stride, true, context );
				    			}
				    	    }//for ppp
				    	}//for unitRole 
				    	break;
				    }
				    case CellD2LeakyS0u1OG: {
				    	/*
				    	 * find necessary convolutions with 
				    	 * ops with one element belonging to the current input index
				    	 * 
				    	 */				    	
				    	//all roles  
				    	for ( UnitRoleType unitRole : IN_ROLES ) {
				    		for ( int ppp = 0; ppp < ncd.levels[prevLayId].length; ppp++ ) {
				    			final int pui = ncd.levels[prevLayId][ppp];
				    			//convolution weights
				    			final double[][][][] w = WeightTensorExtractor.buildTileWeights( net, pui, currentLayerId, unitRole );
				    			//compute grid size
				    			final Offset stride = ncd.createScaleGeometry(nl);
				    			final Extent g = WeightTensorExtractor.computeGridSize( net, pui, currentLayerId, unitRole ); 

				    			//compute this role index
				    			final int rrr = roleIndexWithLg( unitRole ) * numPrevUnits + ppp;
				    			//check if tiling or single op is necessary 
				    			if ( needsTiling ( stride, g ) ) { 
				    				//decompose G = G1 \cup G2 to overlapping sets
				    				final Coordinate gMap = computeTileCrop(  g1,g2, stride, g );
				    				//add overlapping ops
				    				ConvOpsBuilder.addConvOverlapOps( pui,currentLayerId, rrr, w, stride, g, gMap, true, context );
				    			} else {
				    				ConvOpsBuilder.addConvOps( pui,currentLayerId, rrr, w, stride, true, context );
				    			}
				    	    }//for ppp
				    	}//for unitRole 
				    	break;
				    }
				    case CellDft: {
				    	/*
				    	 * walk through all units of the previous level and add the convolution ops
				    	 * connecting them to the current unit 
				    	 * 
				    	 */
				    	
				    	/*
				    	 * collapse layers get no convolution ops 
				    	 * 
				    	 */ 
				    	if ( ncd.actFunctionTypes [ nl ][0] == SupportedActivationFunctionTypes.SUnitCollaps ) {
							Babbler.babble( "(collapse)" );
				    	} else {			    			
				    		final int prevUnitsIndices[] = ncd.levels[prevLayId];
				    		for ( int ppp = 0; ppp < prevUnitsIndices.length; ppp++ ) {
				    			final int pui = prevUnitsIndices[ppp];	
				    			//convolution weights
				    			final double[][][][] w = WeightTensorExtractor.buildTileWeights( net, pui, currentLayerId, UnitRoleType.OUT );
				    			//compute grid size
				    			final Offset stride = ncd.createScaleGeometry(nl);
				    			final Extent g = WeightTensorExtractor.computeGridSize( net, pui, currentLayerId, UnitRoleType.OUT );
				    			
				    			//check if tiling or single op is necessary 
				    			if ( needsTiling ( stride, g ) ) { 
				    				//decompose G = G1 \cup G2 to overlapping sets
				    				final Coordinate gMap = computeTileCrop(  g1,g2, stride, g );
				    				//add overlapping ops
				    				ConvOpsBuilder.addConvOverlapOps( pui,currentLayerId, ppp, w, stride, g, gMap, false, context );
				    			} else {
				    				ConvOpsBuilder.addConvOps( pui,currentLayerId, ppp, w, stride, false, context );
				    			}
				    		}//for
				    	}//else: normal activation type
				    	
				    	break;
				    }
				    case CellConvKerneluNorm: {
				    	Babbler.babble( " (haw)" );
				    	break;
				    }
				    case CellConvKerneluNormuNoise: {
				    	Babbler.babble( " (haw)" );
				    	break;
				    }
				    default: {
				    	break;
				    }
				}//switch
			}//for units
			Babbler.babble( "" );
		}
		//add input layer ops to graph first	
		if ( context.layerOps.containsKey( 0 ) ) {
			// Ops enter the graph in evaluation order. The ops stored for layer id 0 come first,
			// then, per level and unit, the connection ops from the previous level before the
			// unit's own layer ops, so a unit's inputs are complete before its cell runs.
			context.network.graph.ops.addAll( context.layerOps.get( 0 ) );
		}
		//walk through all layer again to construct all necessary op sequences again 
		for ( int nl=1 ;nl < ncd.numLayers ; nl++ ) {
			//cooresponding previous layer id
			final int prevLayId = nl-1;
			//set current cell type to add suitable op sequences for the current cell type
			//walk through all output units 
			for ( int j=0;j < ncd.levels[nl].length; j++ ) {
				final int nOutUnit = ncd.levels[nl][j];
				
				switch ( ncd.cellTypes[nl] ) {
				    case CellD1LeakyS0u1OG: {
				    	for ( int ppp = 0; ppp<ncd.levels[prevLayId].length; ppp++ ) {	
				    		final int pui = ncd.levels[prevLayId][ppp];
				    		//for all roles
				    		for ( UnitRoleType ur : IN_ROLES_WITHOUT_LG ) {
				    			// This key must be computed exactly as in the connection pass:
				    			// role index times the number of previous units, plus ppp.
				    			// Otherwise the lookup misses and the connection ops are silently
				    			// left out of the graph.
				    			final int rrr = roleIndex ( ur ) * ncd.levels[prevLayId].length + ppp;
				    			final Triple<Integer, Integer, Integer> indTri = Tuples.triple( pui, nOutUnit, rrr );
				    			if ( ( context.tripleOps.containsKey( indTri ))) {
				    				context.network.graph.ops.addAll( context.tripleOps.get( indTri ) );
				    			}				    			
				    		}//for
				    	}
				    	break;
				    }
				    case CellD2LeakyS0u1OG: {
				    	for ( int ppp = 0; ppp<ncd.levels[prevLayId].length; ppp++ ) {	
				    		final int pui = ncd.levels[prevLayId][ppp];
				    		//for all roles
				    		for ( UnitRoleType ur : IN_ROLES ) {
				    			final int rrr = roleIndexWithLg ( ur ) * ncd.levels[prevLayId].length + ppp;
				    			final Triple<Integer, Integer, Integer> indTri = Tuples.triple( pui, nOutUnit, rrr );
				    			if ( ( context.tripleOps.containsKey( indTri ))) {
				    				context.network.graph.ops.addAll( context.tripleOps.get( indTri ) );
				    			}				    			
				    		}//for
				    	}
				    	break;
				    }
				    case CellDft: {
				    	// Here ppp runs over previous unit ids, not positions, which matches the
				    	// (previous unit, unit) key of pairOps.
				    	for ( int ppp : ncd.levels[prevLayId] ) {
				    		final Pair<Integer, Integer> indTri = Tuples.pair(ppp, nOutUnit );
			    			if ( ( context.pairOps.containsKey( indTri ))) {
			    				context.network.graph.ops.addAll( context.pairOps.get( indTri ) );
			    			}				    			
				    	}
				    	break;
				    }					
				    default: {
				    	break;
				    }
				}//switch

				//layerOps for the current layer
				if ( ( context.layerOps.containsKey( nOutUnit ))) {
					context.network.graph.ops.addAll( context.layerOps.get( nOutUnit ) );
				}
			}

		}
		
		Babbler.babble( "" );
		//finish
		context.network.state.finish(); 
		
		// finish() runs first; the index count read afterwards sizes the renumbering table.
		final int numberOfInitialIndices = context.network.state.nonzeros.size();

		//pad indices
		final int padIndices[] = new int[ numberOfInitialIndices ];
		for ( int i=0; i<padIndices.length; i++ ) {
			padIndices[i] = i; 
		}

		// targetLayerByOp maps each convolution copy index to the index its SparseMatMulOp writes.
		// Here the key is read as source and the value as target. padIndices starts as the
		// identity over all indices, so with nothing to move the renumbering changes nothing.
		final Map<Integer, Integer> target2SourceMap = new TreeMap<Integer, Integer>( context.targetLayerByOp );
		final Set<Integer> targetSet = new TreeSet<Integer>( target2SourceMap.keySet() ); 
		final int sampleSubsampleIndices[] = ArrayUtil.toIntArray( targetSet, null ); 

		Babbler.babble( "pad_indices: " + Arrays.toString( sampleSubsampleIndices ) );
				
		for ( int i=0; i<sampleSubsampleIndices.length; i++ ) {
			final int sourceIndex = sampleSubsampleIndices[i];
			final int targetIndex = target2SourceMap.get( sourceIndex );
			
			// For the conv layers built above the target is always convLayerIndex + 1, so those
			// entries skip this branch. Otherwise the target is placed at the source position, and
			// every entry at or past the target that is not itself a key moves up by one.
			if ( targetIndex != sourceIndex + 1 ) {
				//no increment here
				padIndices[ sourceIndex ] = targetIndex;
				//all following indices have to be incremented by one, 
				for ( int j=0; j<padIndices.length; j++ ) {
					if (( padIndices[j] >= targetIndex ) && ( ! targetSet.contains( j ) )) {
						padIndices[j]++ ;
					}
				}//for
			}//if
		}//for		
		Babbler.babble( "rearranging indices : " + Arrays.toString( padIndices ) );
		
		//correct final index
		context.network.state.bufferCount = padIndices[ context.network.state.bufferCount ];		
		//create copy of the current index states
		final Index [] afterPaddingIndices = new Index [ context.network.state.nonzeros.size() ];
		// Each old position i moves to padIndices[i]. This needs padIndices to be one-to-one and
		// below the list size, or an entry is overwritten or left null.
		for ( int i=0; i<numberOfInitialIndices; i++ ) {
			afterPaddingIndices[ padIndices[i] ] = context.network.state.nonzeros.get( i ); 
		}//for i
		//now replace numerical array
		context.network.state.nonzeros.clear();
		context.network.state.nonzeros.addAll( Arrays.asList( afterPaddingIndices ) );

		////////////////////////////////////////////////////////////////////
		
		//reconstruct ops
	    //shift all indices correspondingly to the new index list 
		for ( LayerOp lop : context.network.graph.ops ) {
			final int[] iiii = lop.getInIndices();
			for ( int i=0 ; i<iiii.length ; i++ ) {
				iiii[i] = padIndices[ iiii[i] ];
			}//for
			final int[] oooo = lop.getOutIndices();
			for ( int i=0 ; i<oooo.length ; i++ ) {
				oooo[i] = padIndices[ oooo[i] ];
			}//for 
			//apply correction to network structure
			if ( lop instanceof NetworkStructure ) {
				final NetworkStructure ns = (NetworkStructure) lop;
				//shift recurrent indices 
				for ( RecurrentOp ro : ns.recOps() ) {
					final int[] ss1 = ro.getInIndices();
					for ( int i=0 ; i<ss1.length ; i++ ) {
						ss1[i] = padIndices[ ss1[i] ];
					}//for
					final int[] ss2 = ro.getOutIndices();
					for ( int i=0 ; i<ss2.length ; i++ ) {
						ss2[i] = padIndices[ ss2[i] ];
					}//for
				}
				//shift cell indices
				for ( CellOp rc : ns.cellOps() ) {
					final int[] ss1 = rc.getInIndices();
					for ( int i=0 ; i<ss1.length ; i++ ) {
						ss1[i] = padIndices[ ss1[i] ];
					}//for
					final int[] ss2 = rc.getOutIndices();
					for ( int i=0 ; i<ss2.length ; i++ ) {
						ss2[i] = padIndices[ ss2[i] ];
					}//for
				}
			}//if NetworkStructure 				
		}//for
		
		////////////////////////////////////////////////////////////////////
		
		//we have now calculated new indices, now we need to regroup the index objects
		//by eliminating connected index lists
		
		final List<Set<Integer>> indexSetList = new ArrayList<Set<Integer>>();
		
		final Iterator<LayerOp> lopIter = context.network.graph.ops.iterator();
		while ( lopIter.hasNext() ) {
			final LayerOp op = lopIter.next();
			final int[] inIndices = op.getInIndices();
			final int[] outIndices = op.getOutIndices();
			
			// Copy, AverageInputsOp and ops with a geometry change the sample size, so their
			// inputs and their outputs go into separate groups instead of being joined. Every
			// other op ties its in, out and, for a NetworkStructure, parameter indices into one
			// group of equal size.
			if ( ( op instanceof Copy ) || ( op instanceof AverageInputsOp ) || ( op.geometry() != null ) ) {
				//don't consider these indices
				//put unmapped indices in a set as a single element set 
				if ( findSetIndex( indexSetList, inIndices) == -1 ) {
					indexSetList.add( new TreeSet<Integer>( ArrayUtil.toIntegerList( inIndices ) ));
				}//if in
				if ( findSetIndex(indexSetList, outIndices) == -1 ) {
					indexSetList.add( new TreeSet<Integer>( ArrayUtil.toIntegerList( outIndices ) ) );
				}//if out
			} else {
				//find out if this index array is not part of an index set
				final Set<Integer> inSet = new TreeSet<Integer>();
				
				for (int i : inIndices ) {
					inSet.add( i );
				}//for 
				for (int i : outIndices ) {
					inSet.add( i );
				}//for
				
				if ( op instanceof NetworkStructure ) {
					//get parameter linked to this op
					final NetworkStructure ns = (NetworkStructure) op;
					//follow the parameteters
					final int[] tensorIndices = ns.tensorIndices();
					inSet.addAll( ArrayUtil.toIntegerList ( tensorIndices ));
				}//if 
						
				if ( indexSetList.isEmpty() ) {
					indexSetList.add( inSet );
				} else { 
					int sss = -1;
					// Only the first overlapping group absorbs inSet. If inSet also touches a
					// later group, the two stay apart here and are joined by mergeOverlappingSets.
					for (int ss=0; ss<indexSetList.size(); ss++) {
						boolean openFlag = false;
						
						final Set<Integer> existingSet = indexSetList.get( ss ); 
						for ( int i : inSet ) {
							if ( existingSet.contains( i )) {
								openFlag = true;
								break;
							}//if 
						}//for int 
						
						if ( openFlag == true ) {
							sss = ss;
							break;
						}//if openFlag 
					}//for
					if ( sss != -1 ) {
						indexSetList.get( sss ).addAll( inSet );
					} else  {
						//we have to create a new set 
						indexSetList.add( inSet );			
					}//if
				}			
			}//if 
		}//while 
		
		//consolidate index sets  
		mergeOverlappingSets( indexSetList );
		//remove double index sets
		final Set<Set<Integer>> iss = new HashSet<Set<Integer>>( indexSetList );
		final List<Set<Integer>> isl = new ArrayList<Set<Integer>>( iss );		
		//creat array representation
		final List<int[]> indexArrayList = new ArrayList<int[]>();
		for ( Set<Integer> set : isl ) {
			indexArrayList.add(  ArrayUtil.toIntArray( set, null ) );
		}//for
		//sort by first element
		final Map<Integer,int[]> indexSetMap = new TreeMap<Integer,int[]>();
		for ( int[] set : indexArrayList ) {
			// The groups are TreeSets, so set[0] is the smallest index. Ordering by it numbers the
			// groups by their lowest index: groups {5,6} and {0,2} become group 0 = [0,2] and
			// group 1 = [5,6].
			indexSetMap.put( set[0] , set );
		}
		//get back into a list
		indexArrayList.clear();
		for ( Map.Entry<Integer,int[]> setEntry : indexSetMap.entrySet() ) {
			indexArrayList.add( setEntry.getValue() );
		}//for map
		Babbler.babble( "" );
		Babbler.babble( "sample equivalent indices:" ); 
		
		for ( int i=0 ; i< indexArrayList.size(); i++ ) {
			Babbler.babble( i + ": " + Arrays.toString( indexArrayList.get(i) ) );
		}//for i
		Babbler.babble( "" );
		
		//add sample index sets
		context.network.state.indexGroups.clear();
		// The group list has to be stored before createSampleCalculators, which resolves op
		// indices to group numbers through state.indexGroups.
		context.network.state.indexGroups.addAll( indexArrayList );

		//add sampleSizeCalculators		
		context.network.state.transforms.clear();
		// The calculators read the graph after renumbering and grouping, so this must follow both.
		context.network.state.transforms.addAll( createSampleCalculators( context.network ));
		
		Babbler.babble( "sample size calculators:" ); 
		
		for (Mappable mpp : context.network.state.transforms) {
			Babbler.babble( mpp.getClass().getSimpleName() + ": " +  mpp.toString() );
		}//for i
		Babbler.babble( "" );
		
		
		////////////////////////////////////////////////////////////////////
		//init graph
		context.network.initGraph();
		Babbler.babble( "conversion succeeded" );
		Babbler.babble( "" );
		
		//output new records
		return context.network;
	}
	
	
	/**
	 * Returns the position of the first array in lii that contains index, or -1 if none does.
	 */
	private static int indexOfSet( final List<int[]> lii, final int index )
	{
		for ( int i=0; i< lii.size(); i++ ) {
			final int [] iirr = lii.get( i );
			for ( int iii : iirr ) {
				if ( iii == index ) {
					return i;
				}
			}//for iirr
		}		
		return -1; 		
	}//indexOfSet
	
	/*
	 * return collected index set number
	 * 
	 */
	private static int groupIndex ( final List<int[]> lii, final int[] iind)
	{
		final int [] controlSet = new int [ iind.length ];
		//initialise array
		Arrays.fill( controlSet, -1 );
		//fill control array
		for ( int i=0; i<iind.length; i++) {
			controlSet[i] = indexOfSet( lii, iind[i] );
		}//for
		final Set<Integer> dbg = new HashSet<Integer>( ArrayUtil.toIntegerList( controlSet ) );
		//all indices have to belong to the same set
		if ( dbg.size() > 1 ) {
			throw new IllegalArgumentException( "index set error: " + dbg );			
		}//if dbg.size() > 1  
		return controlSet [ 0 ]; 
	}//groupIndex
	
	
	/**
	 * Same rule as groupIndex, over sets: it returns the group shared by all of targetSet, or -1
	 * if none of them is grouped. It throws on a split or partly grouped array, and targetSet must
	 * not be empty.
	 */
	private static int findSetIndex ( final List<Set<Integer>> indexList, final int[] targetSet )
	{
		//setup tmp map of containers
		final int [] controlSet = new int [ targetSet.length ];
		Arrays.fill( controlSet, -1 );
		//fill control array
		for ( int i=0; i< controlSet.length; i++ ) {
			final int node = targetSet[i]; 
			for ( int j=0; j<indexList.size(); j++) {
				if ( indexList.get( j ).contains( node ) ) {
					//node found here
					controlSet[i] = j; 
					break;
				}//if node found in current set
			}//for j
		}//for i
		//check for error
		final Set<Integer> dgrp = new HashSet<Integer>( ArrayUtil.toIntegerList( controlSet ) );
		if ( dgrp.size() > 1 ) {
			throw new IllegalArgumentException( "index set error: " + dgrp );
		}
		return controlSet[0];
	}//findSetIndex
	
	/**
	 * Merges the first pair of groups found sharing an element, then restarts the scan because
	 * removing j shifts the list. It ends once the groups are pairwise disjoint; an empty list or
	 * a single group returns at once.
	 */
	private static void mergeOverlappingSets ( final List<Set<Integer>> indexList )
	{
		boolean newInfo = false;
		do {
			newInfo = false;
			loop:
			for ( int i=0; i< indexList.size(); i++ ) {
				for ( int j=i+1; j<indexList.size(); j++) {
					//check for equal elements
					boolean openFlag = false;
					for ( int i1 : indexList.get( i ) ) {
						for ( int i2 : indexList.get( j ) ) {
							if ( i1 == i2 ) {
								openFlag = true;
								break;
							}
						}//for i2
						if ( openFlag == true ) {
							break;
						}
					}//for i1
					if ( openFlag == true ) {
						//merge two sets 
						indexList.get( i ).addAll( indexList.get( j ) );
						//remove set j
						indexList.remove( j );
						//jump out loop
						newInfo = true;
						break loop;
					}//if openFlag == true  
				}//for j
			}//for i
		} while ( newInfo == true );
	}//mergeOverlappingSets

	
	/**
	 * Derives one size mapping per size-changing op, in graph order. An AverageInputsOp maps its
	 * input group to its output group. An op with a geometry maps through the Copy right before
	 * it: from the copy's source group, via the copy's target group, to its own output group, with
	 * the geometry's column and row. Any other op adds nothing.
	 */
	private static List<Mappable> createSampleCalculators ( final CrxPipeline nc )
	{		
		final List <Mappable> fps = new ArrayList<Mappable>();
		for ( int i=0; i<nc.graph.ops.size(); i++ ) {
			final LayerOp op = nc.graph.ops.get( i );
			
			if ( op instanceof AverageInputsOp ) {
				//get group index
				final int inGrp = groupIndex( nc.state.indexGroups, op.getInIndices() );
				final int outGrp = groupIndex( nc.state.indexGroups, op.getOutIndices() );
				fps.add( new IndexMapping( inGrp, outGrp ) );
			} 
			else if ( op.geometry() != null ) {
				//an op with geometry has to follow a copy op
				if ( i == 0 ) throw new IllegalArgumentException( "illegal pad subsample seq #0" );
				final LayerOp opModel =  nc.graph.ops.get( i-1 );  
				if ( (!(opModel instanceof Copy )) ) throw new IllegalArgumentException( "illegal pad subsample seq #1" );
				if ( ! Arrays.equals( opModel.getOutIndices(), op.getInIndices()  )) throw new IllegalArgumentException( "illegal pad subsample seq #2" );							
				
				final int prevLayerId = indexOfSet( nc.state.indexGroups, opModel.getInIndices()[0] );
				final int prevTransId = indexOfSet( nc.state.indexGroups, opModel.getOutIndices()[0] ); 
				final int nextLayerId = indexOfSet( nc.state.indexGroups, op.getOutIndices()[0] );
				final Offset opGeo = op.geometry();
				fps.add( new PadSubSampleSpec( prevLayerId, prevTransId, nextLayerId, opGeo.col, opGeo.row  ) );
			}//if geo != null
		}//for
		return fps;
	}//createSampleCalculators
	
	
	
}//SNetConverter
