/*
 * Implements the DAP BaseTypeFactory so that each DAP type the library asks for is built as the
 * matching Fd class of this same package, not the library's own class. Each type has two methods:
 * the no-argument one calls the Fd class's no-argument constructor, and the other passes the name
 * n straight to the Fd constructor. No state is kept, so every call returns a new object and one
 * factory can serve any number of callers.
 */
package fr.lorlerex.oceanotron.frontdesk.opendap.type;

import opendap.dap.BaseTypeFactory;
import opendap.dap.DArray;
import opendap.dap.DByte;
import opendap.dap.DFloat32;
import opendap.dap.DFloat64;
import opendap.dap.DGrid;
import opendap.dap.DInt16;
import opendap.dap.DInt32;
import opendap.dap.DList;
import opendap.dap.DSequence;
import opendap.dap.DString;
import opendap.dap.DStructure;
import opendap.dap.DUInt16;
import opendap.dap.DUInt32;
import opendap.dap.DURL;

public class FrontDeskServerFactory
    implements BaseTypeFactory {
  /**
   * The declared return type is the library class, so FdByte must extend DByte; the same subtype
   * rule holds for every pair below.
   */
  public DByte newDByte() {
    return new FdByte();
  }

  public DByte newDByte(String n) {
    return new FdByte(n);
  }

  public DInt16 newDInt16() {
    return new FdI16();
  }

  public DInt16 newDInt16(String n) {
    return new FdI16(n);
  }

  public DUInt16 newDUInt16() {
    return new FdUI16();
  }

  public DUInt16 newDUInt16(String n) {
    return new FdUI16(n);
  }

  public DInt32 newDInt32() {
    return new FdI32();
  }

  public DInt32 newDInt32(String n) {
    return new FdI32(n);
  }

  public DUInt32 newDUInt32() {
    return new FdUI32();
  }

  public DUInt32 newDUInt32(String n) {
    return new FdUI32(n);
  }

  public DFloat32 newDFloat32() {
    return new FdF32();
  }

  public DFloat32 newDFloat32(String n) {
    return new FdF32(n);
  }

  public DFloat64 newDFloat64() {
    return new FdF64();
  }

  public DFloat64 newDFloat64(String n) {
    return new FdF64(n);
  }

  public DString newDString() {
    return new FdString();
  }

  public DString newDString(String n) {
    return new FdString(n);
  }

  public DURL newDURL() {
    return new FdURL();
  }

  public DURL newDURL(String n) {
    return new FdURL(n);
  }

  /**
   * The container types follow the same pattern; callers see the Fd classes only through the DAP
   * types these methods declare.
   */
  public DArray newDArray() {
    return new FdArray();
  }

  public DArray newDArray(String n) {
    return new FdArray(n);
  }

  public DList newDList() {
    return new FdList();
  }

  public DList newDList(String n) {
    return new FdList(n);
  }

  public DGrid newDGrid() {
    return new FdGrid();
  }

  public DGrid newDGrid(String n) {
    return new FdGrid(n);
  }

  public DStructure newDStructure() {
    return new FdStruct();
  }

  public DStructure newDStructure(String n) {
    return new FdStruct(n);
  }

  public DSequence newDSequence() {
    return new FdSeq();
  }

  public DSequence newDSequence(String n) {
    return new FdSeq(n);
  }
}
