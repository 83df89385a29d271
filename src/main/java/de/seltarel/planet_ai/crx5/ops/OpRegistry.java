package de.seltarel.planet_ai.crx5.ops;

public final class OpRegistry {

  /**
   * The serialized type names. An op whose simple class name differs answers its constant
   * itself (BaseCellOp and BaseLayerOp look the others up with valueOf on getSimpleName).
   */
  public enum CellOpType {

    ActFunctFermiCellOp,

    ActFunctTanHCellOp,

    AddCellOp,

    ConvexCombinationBlockCellOp,

    ConvexCombinationCellOp,

    MultBlockCellOp,

    MultCellOp,
  }

  public enum RecOpType {

    OmniHistRecOp,

    OmniWeightRecOp,
  }

  public enum LayerOpType {

    ActFunctFermiLayerOp,

    ActFunctTanHLayerOp,

    AddLayerOp,

    BiasLayerOp,

    CollapseLayerOp,

    ComplexAbsLayerOp,

    ConvolutionHAWLayerOp,

    ConvolutionLayerOp,

    ConvolutionOverlapLayerOp,

    CopyIntoLayerOp,

    DiagScanLayerOp,

    HorScanLayerOp,

    ResetLayerOp,
  }
}
