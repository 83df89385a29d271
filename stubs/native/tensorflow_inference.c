/*
 * Stand-in for the TensorFlow 1.15 JNI library (libtensorflow_inference.so) on machines for which TensorFlow
 * serves none (linux aarch64). MobileIndexFactory loads the library by this name before it builds the index;
 * this empty library lets that load succeed. It holds no TensorFlow function: a TensorFlow network
 * (de.seltarel.tensorflow) cannot run where this stand-in is used; the plain-Java networks do.
 */
int tensorflow_inference_stand_in(void) { return 0; }
