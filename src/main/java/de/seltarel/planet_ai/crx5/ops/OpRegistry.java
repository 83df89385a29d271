package de.seltarel.planet_ai.crx5.ops;

public final class OpRegistry {

  /**
   * Constant names must equal the simple class names of the ops, because BaseCellOp and
   * BaseLayerOp look them up with valueOf on getSimpleName.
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
