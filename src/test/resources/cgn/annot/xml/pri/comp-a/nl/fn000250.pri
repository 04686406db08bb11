fn000250.1 N01001 ga je nou met de trein ?
fn000250.2 N01002 nee ik neem altijd de fiets .
fn000250.3 N01001 met de fiets naar je werk ?
fn000250.4 N01002 ja de trein is te duur .
